package com.hg.keyradial.mixin;

import com.hg.keyradial.client.KeyConflictHandler;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyboardHandler;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks KeyboardHandler.keyPress so the wheel handler can intercept raw key events.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {

    // Cancel the raw key event before NeoForge forwards it (ClientHooks.onKeyInput)
    // whenever the handler asks for it to be suppressed.
    @Inject(
            method = "keyPress(JIIII)V",
            at = @At(value = "INVOKE", target = "Lnet/neoforged/neoforge/client/ClientHooks;onKeyInput(IIII)V"),
            cancellable = true)
    private void hgkeyradial$suppressRawKeyEvent(long window, int key, int scanCode, int action, int modifiers,
                                                 CallbackInfo ci) {
        // Before INSTANCE is set, events pass through untouched.
        KeyConflictHandler handler = KeyConflictHandler.INSTANCE;
        if (handler != null && handler.suppressRawKeyEvent(InputConstants.getKey(key, scanCode), action)) {
            // Cancelling here returns from keyPress early, so NeoForge's onKeyInput and the rest
            // of the method are skipped.
            ci.cancel();
        }
    }

    // After KeyboardHandler has processed a key release, pass it on to the handler
    // so it can finish a release it did not otherwise see.
    @Inject(
            method = "keyPress(JIIII)V",
            at = @At("RETURN"))
    private void hgkeyradial$finalizeReleaseIfUnhandled(long window, int key, int scanCode, int action, int modifiers,
                                                        CallbackInfo ci) {
        // Only releases are forwarded; presses and repeats are ignored.
        if (action != GLFW.GLFW_RELEASE) return;
        KeyConflictHandler handler = KeyConflictHandler.INSTANCE;
        if (handler != null) {
            handler.onExternalKeyRelease(InputConstants.getKey(key, scanCode));
        }
    }
}
