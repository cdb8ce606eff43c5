package com.hg.keyradial;

import com.hg.keyradial.client.KeyRadialConfig;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/**
 * The game stand-in, started once for all tests in target/game, with conflicts bound in options.txt:
 * R: drop, swapOffhand, togglePerspective and Shift+chat; Z: hotbar 1-7; K, V, X, Space, middle mouse: two each;
 * G: playerlist and Shift+screenshot (no conflict).
 */
final class Game {
    static final Path DIR = Path.of("target/game");
    /** Raw key events that reached the bus, as "key:action". */
    static final List<String> KEY_EVENTS = new ArrayList<>();

    static {
        try {
            StringBuilder options = new StringBuilder();
            String[] binds = {"drop:r", "swapOffhand:r", "togglePerspective:r", "chat:r:SHIFT", "jump:space", "sneak:space",
                "forward:k", "left:k", "back:v", "right:v", "hotbar.8:x", "hotbar.9:x", "playerlist:g", "screenshot:g:SHIFT"};
            for (String b : binds) options.append("key_key.").append(b.replaceFirst(":", ":key.keyboard.")).append('\n');
            for (int i = 1; i <= 7; i++) options.append("key_key.hotbar.").append(i).append(":key.keyboard.z\n");
            options.append("key_key.advancements:key.mouse.middle\n");
            Files.createDirectories(DIR);
            Files.writeString(DIR.resolve("options.txt"), options);
            Files.deleteIfExists(DIR.resolve("config/keyradial.json"));
            Main.boot(DIR);
            NeoForge.EVENT_BUS.addListener((InputEvent.Key e) -> KEY_EVENTS.add(e.getKey() + ":" + e.getAction()));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Game() {}

    /** Types the lines; returns what the game printed. */
    static String run(String... lines) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Main.exec(line));
        return out.toString();
    }

    static boolean isDown(String mapping) {
        for (KeyMapping m : Minecraft.getInstance().options.keyMappings) if (m.getName().equals(mapping)) return m.isDown();
        throw new IllegalArgumentException(mapping);
    }

    /** Back in game with no key held, R alone switched on, no defaults. */
    static void reset() throws InterruptedException {
        for (Integer key : List.copyOf(InputConstants.HELD)) Minecraft.getInstance().keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_RELEASE, 0);
        Minecraft.getInstance().setScreen(null);
        KeyRadialConfig config = KeyRadialConfig.get();
        for (String key : new String[] {"key.keyboard.r", "key.keyboard.g", "key.keyboard.z"}) config.setEnabled(key, key.endsWith("r"));
        config.resetDefaults();
        run("");
        KEY_EVENTS.clear();
    }
}
