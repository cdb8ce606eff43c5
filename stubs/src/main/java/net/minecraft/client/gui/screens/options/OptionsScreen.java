// Stand-in of the host (Minecraft 1.21.1): the Options screen, reduced to its Controls and Done buttons.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.translatable("options.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        // The Controls button does nothing here, where the game opens the controls screen; the
        // game's other option buttons are left out.
        addRenderableWidget(Button.builder(Component.translatable("options.controls"), b -> {})
                .bounds(width / 2 - 155, height / 6 + 66, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 100, height / 6 + 168, 200, 20).build());
    }

    @Override
    public void onClose() { minecraft.setScreen(lastScreen); }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 15, 0xFFFFFFFF);
    }
}
