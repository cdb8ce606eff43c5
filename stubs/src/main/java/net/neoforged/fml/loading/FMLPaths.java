// Stand-in of the host (NeoForge): the game directory and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }

    public Path get() { return gameDir.resolve(relative); }
}
