// Stand-in of the host (Minecraft 1.21.1): a text, translated or literal.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    MutableComponent copy();

    static MutableComponent translatable(String key) { return new MutableComponent(key, null); }

    static MutableComponent literal(String text) { return new MutableComponent(null, text); }
}
