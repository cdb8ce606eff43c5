// Stand-in of the host (Minecraft 1.21.1 with NeoForge's key modifiers): an action bound to a key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    /** Each change of a mapping's down state, in order, for the game stand-in to print. */
    public static final List<String> CHANGES = new ArrayList<>();

    private final String name;
    private InputConstants.Key key;
    private KeyModifier keyModifier = KeyModifier.NONE;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code) {
        this.name = name;
        this.key = type.getOrCreate(code);
        ALL.add(this);
    }

    /** A press puts down the mappings whose key and modifier match; a release lets all on the key go. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) {
            if (down ? m.isActiveAndMatches(key) : m.key.equals(key)) m.setDown(down);
        }
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL) {
            if (m.isActiveAndMatches(key)) m.clickCount++;
        }
    }

    /** Resync with the keyboard keys physically held. */
    public static void setAll() {
        for (KeyMapping m : ALL) {
            if (m.key.getType() == InputConstants.Type.KEYSYM && !m.isUnbound()) {
                m.setDown(InputConstants.isKeyDown(0L, m.key.getValue()));
            }
        }
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    public KeyModifier getKeyModifier() { return keyModifier; }

    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        this.keyModifier = modifier;
        this.key = key;
    }

    public boolean isUnbound() { return key.equals(InputConstants.UNKNOWN); }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return !isUnbound() && this.key.equals(key) && keyModifier.isActive();
    }

    public boolean isDown() { return isDown; }

    public void setDown(boolean down) {
        if (down != isDown) CHANGES.add((down ? "down " : "up ") + name);
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
