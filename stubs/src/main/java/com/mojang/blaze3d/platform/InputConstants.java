// Stand-in of the host (Minecraft 1.21.1): keys by GLFW code and by name, and the keys physically held.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

public class InputConstants {
    public static final int KEY_SPACE = 32, KEY_A = 65, KEY_D = 68, KEY_S = 83, KEY_W = 87;
    public static final int KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_LALT = 342, KEY_LWIN = 343;
    public static final int KEY_RSHIFT = 344, KEY_RCONTROL = 345, KEY_RALT = 346, KEY_RWIN = 347;

    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Type, Map<Integer, Key>> BY_CODE = new HashMap<>();
    /** Keyboard codes held down now; the stand-in keyboard keeps it, as GLFW would. */
    public static final Set<Integer> HELD = new HashSet<>();

    static {
        String named = "32 space 39 apostrophe 44 comma 45 minus 46 period 47 slash 59 semicolon 61 equal "
                + "91 left.bracket 92 backslash 93 right.bracket 96 grave.accent 256 escape 257 enter 258 tab "
                + "259 backspace 260 insert 261 delete 262 right 263 left 264 down 265 up 268 home 269 end "
                + "340 left.shift 341 left.control 342 left.alt 343 left.win 344 right.shift 345 right.control "
                + "346 right.alt 347 right.win 348 menu";
        String[] p = named.split(" ");
        for (int i = 0; i < p.length; i += 2) Type.KEYSYM.make(Integer.parseInt(p[i]), "key.keyboard." + p[i + 1]);
        for (char c = 'a'; c <= 'z'; c++) Type.KEYSYM.make(c - 32, "key.keyboard." + c);
        for (char c = '0'; c <= '9'; c++) Type.KEYSYM.make(c, "key.keyboard." + c);
        for (int f = 1; f <= 12; f++) Type.KEYSYM.make(289 + f, "key.keyboard.f" + f);
        Type.MOUSE.make(0, "key.mouse.left");
        Type.MOUSE.make(1, "key.mouse.right");
        Type.MOUSE.make(2, "key.mouse.middle");
    }

    public static final Key UNKNOWN = Type.KEYSYM.make(-1, "key.keyboard.unknown");

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static Key getKey(String name) {
        if (name.startsWith("key.mouse.") && name.substring(10).matches("\\d+")) {
            return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)) - 1);
        }
        // Only a mouse name with a number is parsed here, and any other unknown name gives
        // UNKNOWN; the game also parses numbered keyboard and scancode names and throws
        // IllegalArgumentException for the rest.
        return BY_NAME.getOrDefault(name, UNKNOWN);
    }

    /**
     * The window is ignored and HELD is read, where the game asks GLFW for the key's state in that
     * window.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private Key make(int code, String name) {
            Key key = new Key(name, this, code);
            BY_CODE.computeIfAbsent(this, t -> new HashMap<>()).put(code, key);
            BY_NAME.put(name, key);
            return key;
        }

        public Key getOrCreate(int code) {
            Key key = BY_CODE.computeIfAbsent(this, t -> new HashMap<>()).get(code);
            if (key != null) return key;
            String prefix = this == MOUSE ? "key.mouse." : this == SCANCODE ? "scancode." : "key.keyboard.";
            return make(code, prefix + (this == MOUSE ? code + 1 : code));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() { return name; }
        public Type getType() { return type; }
        public int getValue() { return value; }

        /** "key.keyboard.left.shift" shows as "Left Shift" unless the language names it. */
        public Component getDisplayName() {
            if (I18n.exists(name)) return Component.translatable(name);
            StringBuilder sb = new StringBuilder();
            for (String w : name.substring(name.indexOf('.', 4) + 1).split("\\.")) {
                sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
            return Component.literal(sb.toString());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() { return Objects.hash(type, value); }
    }
}
