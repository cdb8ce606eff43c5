// Stand-in of the host (Minecraft 1.21.1): no renderer; a draw shows nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(BufferBuilder mesh) {}
}
