/*
 * Wires the handler into NeoForge. init loads the config, creates KeyConflictHandler.INSTANCE and
 * registers this listener on the event bus; from then on, client ticks drive the handler's hold
 * timer and key release events end holds. The listener also adds a button beside Controls on the
 * options screen that opens ConflictConfigScreen.
 */
package com.hg.keyradial.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class KeyRadialClient {
    /**
     * Holds the registered instance; init creates a new one on each call.
     */
    private static KeyRadialClient listener;
    private Screen lastLoggedScreen;   // 屏切换侦测（调试日志用）

    private KeyRadialClient() {}

    /** 实例化处理器并把本实例注册到 NeoForge 事件总线。 */
    public static void init() {
        KeyRadialConfig config = KeyRadialConfig.get();
        KeyConflictHandler.INSTANCE = new KeyConflictHandler(config);
        listener = new KeyRadialClient();
        NeoForge.EVENT_BUS.register(listener);
    }

    /** 选项屏在原版“控制”按钮旁追加一个“打开按键冲突配置”按钮。 */
    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof OptionsScreen)) return;

        // Finds the Controls button by its translated label and places a 104x22 button 8 pixels to
        // its right and one pixel higher; if no such button exists, nothing is added.
        for (GuiEventListener element : event.getListenersList()) {
            if (element instanceof Button button
                    && button.getMessage().equals(Component.translatable("options.controls"))) {
                Screen screen = event.getScreen();
                event.addListener(
                        Button.builder(
                                        Component.translatable("keyradial.button.open_config"),
                                        b -> Minecraft.getInstance().setScreen(new ConflictConfigScreen(screen)))
                                .bounds(button.getX() + button.getWidth() + 8, button.getY() - 1, 104, 22)
                                .build());
                break;
            }
        }
    }

    /** 松开事件到达时通知处理器终结本次按住。 */
    @SubscribeEvent
    public void onKeyInput(InputEvent.Key event) {
        KeyConflictHandler.dbg("InputEvent.Key REACHED mods: key=" + event.getKey()
            + " scan=" + event.getScanCode() + " action=" + event.getAction());
        KeyConflictHandler handler = KeyConflictHandler.INSTANCE;
        if (handler == null) return;
        // Only releases are forwarded. Press and repeat events are ignored, including
        // the synthetic press posted by the handler.
        if (event.getAction() != GLFW.GLFW_RELEASE) return;

        // Built from key code and scan code, so it can be compared with the handler's heldKey.
        handler.onExternalKeyRelease(
            InputConstants
                .getKey(event.getKey(), event.getScanCode())
        );
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        KeyConflictHandler handler = KeyConflictHandler.INSTANCE;
        // Runs after each client tick, so the TAP_MS check has tick granularity.
        if (handler != null) handler.tick();
        // 屏切换日志（调试用）
        Screen s = Minecraft.getInstance().screen;
        // Reference comparison, so only an actual screen change is logged.
        if (s != lastLoggedScreen) {
            lastLoggedScreen = s;
            KeyConflictHandler.dbg("screen -> " + (s == null ? "null" : s.getClass().getName()));
        }
    }
}
