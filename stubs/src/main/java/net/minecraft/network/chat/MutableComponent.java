// Stand-in of the host (Minecraft 1.21.1): a text with appended parts; equal when key, text and parts are.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String key;
    private final String text;
    /**
     * No style or translation arguments are kept, so equals and hashCode compare only key, text
     * and parts.
     */
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String key, String text) {
        this.key = key;
        this.text = text;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component part) {
        siblings.add(part);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key != null ? I18n.get(key) : text);
        for (Component part : siblings) sb.append(part.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(key, text);
        c.siblings.addAll(siblings);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(key, c.key) && Objects.equals(text, c.text)
                && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(key, text, siblings); }
}
