// Stand-in of the host (Minecraft 1.21.1): no renderer; hands out a buffer that keeps nothing.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() { return INSTANCE; }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) { return new BufferBuilder(); }
}
