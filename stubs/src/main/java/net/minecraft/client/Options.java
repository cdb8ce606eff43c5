// Stand-in of the host (Minecraft 1.21.1 with NeoForge): vanilla-like key mappings, rebound from options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.InputConstants.Type;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.neoforged.neoforge.client.settings.KeyModifier;

public class Options {
    /**
     * Only a subset of the vanilla mappings is here (no command, fullscreen, smooth camera or
     * toolbar keys, among others), so options.txt lines for the others change nothing.
     */
    public final KeyMapping[] keyMappings = Stream.concat(Stream.of(
        new KeyMapping("key.attack", Type.MOUSE, 0), new KeyMapping("key.use", Type.MOUSE, 1),
        new KeyMapping("key.pickItem", Type.MOUSE, 2), new KeyMapping("key.forward", Type.KEYSYM, 87),
        new KeyMapping("key.left", Type.KEYSYM, 65), new KeyMapping("key.back", Type.KEYSYM, 83),
        new KeyMapping("key.right", Type.KEYSYM, 68), new KeyMapping("key.jump", Type.KEYSYM, 32),
        new KeyMapping("key.sneak", Type.KEYSYM, 340), new KeyMapping("key.sprint", Type.KEYSYM, 341),
        new KeyMapping("key.drop", Type.KEYSYM, 81), new KeyMapping("key.inventory", Type.KEYSYM, 69),
        new KeyMapping("key.swapOffhand", Type.KEYSYM, 70), new KeyMapping("key.chat", Type.KEYSYM, 84),
        new KeyMapping("key.playerlist", Type.KEYSYM, 258), new KeyMapping("key.screenshot", Type.KEYSYM, 291),
        new KeyMapping("key.togglePerspective", Type.KEYSYM, 294), new KeyMapping("key.advancements", Type.KEYSYM, 76)),
        IntStream.rangeClosed(1, 9).mapToObj(i -> new KeyMapping("key.hotbar." + i, Type.KEYSYM, 48 + i))
    ).toArray(KeyMapping[]::new);

    /** Lines key_<mapping>:<key name>[:<MODIFIER>] rebind a mapping. */
    public Options(Path file) {
        try {
            if (!Files.exists(file)) return;
            for (String line : Files.readAllLines(file)) {
                String[] p = line.trim().split(":");
                if (!p[0].startsWith("key_") || p.length < 2) continue;
                for (KeyMapping m : keyMappings) {
                    if (m.getName().equals(p[0].substring(4))) {
                        m.setKeyModifierAndCode(p.length > 2 ? KeyModifier.valueOf(p[2]) : KeyModifier.NONE, InputConstants.getKey(p[1]));
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
