// Stand-in of the host (NeoForge): the side the game runs on; the game stand-in sets it to CLIENT.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
