// Stand-in of the host (Minecraft 1.21.1): there is no renderer here, so vertex formats only name themselves.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { TRIANGLE_STRIP, TRIANGLE_FAN }
}
