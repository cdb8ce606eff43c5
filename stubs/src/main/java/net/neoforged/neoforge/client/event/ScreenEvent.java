// Stand-in of the host (NeoForge): posted after a screen is laid out, so mods can add widgets.
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/**
 * Carries the screen being set up; Init.Post hands back the listener list it was given, and
 * addListener only passes each widget to the supplied consumer.
 */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class Init extends ScreenEvent {
        protected Init(Screen screen) { super(screen); }

        public static class Post extends Init {
            private final List<GuiEventListener> listeners;
            private final Consumer<GuiEventListener> add;

            public Post(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add) {
                super(screen);
                this.listeners = listeners;
                this.add = add;
            }

            public List<GuiEventListener> getListenersList() { return listeners; }

            public void addListener(GuiEventListener listener) { add.accept(listener); }
        }
    }
}
