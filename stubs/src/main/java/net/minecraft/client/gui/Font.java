// Stand-in of the host (Minecraft 1.21.1): a fixed-width font, 6 px a character.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / 6)));
    }
}
