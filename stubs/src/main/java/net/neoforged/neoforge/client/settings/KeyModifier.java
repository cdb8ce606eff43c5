// Stand-in of the host (NeoForge): the modifier a key mapping needs; NONE is always active.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

public enum KeyModifier {
    CONTROL(InputConstants.KEY_LCONTROL, InputConstants.KEY_RCONTROL),
    SHIFT(InputConstants.KEY_LSHIFT, InputConstants.KEY_RSHIFT),
    ALT(InputConstants.KEY_LALT, InputConstants.KEY_RALT),
    NONE;

    private final int[] keys;

    KeyModifier(int... keys) { this.keys = keys; }

    public boolean isActive() {
        for (int k : keys) if (InputConstants.isKeyDown(0L, k)) return true;
        return this == NONE;
    }
}
