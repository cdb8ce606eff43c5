// Stand-in of the host (Minecraft 1.21.1): no renderer; vertices are accepted and dropped.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    public BufferBuilder addVertex(float x, float y, float z) { return this; }
    public BufferBuilder setColor(int red, int green, int blue, int alpha) { return this; }
    public BufferBuilder buildOrThrow() { return this; }
}
