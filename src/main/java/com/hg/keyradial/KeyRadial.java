/*
 * Mod entry point registered under MODID; it exposes the shared mod id and logger and, only when
 * running on the physical client, hands setup to KeyRadialClient.init.
 */
package com.hg.keyradial;

import com.hg.keyradial.client.KeyRadialClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(KeyRadial.MODID)
public class KeyRadial {
    public static final String MODID = "hgkeyradial";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public KeyRadial() {
        if (FMLEnvironment.dist == Dist.CLIENT) {
            KeyRadialClient.init();
        }
    }
}
