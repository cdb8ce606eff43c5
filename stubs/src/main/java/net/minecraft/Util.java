// Stand-in of the host (Minecraft 1.21.1): the game clock.
package net.minecraft;

public class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
