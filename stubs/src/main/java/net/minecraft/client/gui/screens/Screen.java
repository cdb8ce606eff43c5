// Stand-in of the host (Minecraft 1.21.1 with NeoForge): a screen with widgets; Esc closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    /** Lays the screen out, then lets the mods add to it. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        init();
        // Only the Post event is posted; with NeoForge the game also posts ScreenEvent.Init.Pre
        // before init().
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addRenderableWidget));
    }

    protected void init() {}

    protected <T extends GuiEventListener> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            if (child instanceof Button button) button.render(g, mouseX, mouseY, partialTick);
        }
    }

    public void removed() {}

    public boolean isPauseScreen() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys never reach the widgets here, and Esc always closes, without the game's
        // shouldCloseOnEsc check.
        if (keyCode != 256) return false;
        onClose();
        return true;
    }
}
