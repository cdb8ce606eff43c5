// Stand-in of the host (Minecraft 1.21.1): no renderer; the one format the mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
