package com.hg.keyradial.mixin;

import com.hg.keyradial.client.KeyConflictHandler;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks KeyMapping's static dispatch so the wheel handler can take over an intercepted key.
 */
@Mixin(KeyMapping.class)
public abstract class KeyMappingMixin {

    // A press or release of a key: the handler may keep it from the mappings (returns true).
    @Inject(
            method = "set(Lcom/mojang/blaze3d/platform/InputConstants$Key;Z)V",
            at = @At("HEAD"),
            cancellable = true)
    private static void hgkeyradial$onKeySet(InputConstants.Key key, boolean down, CallbackInfo ci) {
        // Before INSTANCE is set, keys pass through untouched.
        KeyConflictHandler handler = KeyConflictHandler.INSTANCE;
        if (handler != null && handler.onKeySet(key, down)) ci.cancel();
    }

    // A click of a key: the handler may swallow it (returns true).
    @Inject(
            method = "click(Lcom/mojang/blaze3d/platform/InputConstants$Key;)V",
            at = @At("HEAD"),
            cancellable = true)
    private static void hgkeyradial$onKeyClick(InputConstants.Key key, CallbackInfo ci) {
        KeyConflictHandler handler = KeyConflictHandler.INSTANCE;
        if (handler != null && handler.onKeyClick(key)) ci.cancel();
    }

    // After the mappings were resynced with the keys physically held, the handler re-applies its exclusive state.
    @Inject(method = "setAll()V", at = @At("RETURN"))
    private static void hgkeyradial$onPhysicalSync(CallbackInfo ci) {
        KeyConflictHandler handler = KeyConflictHandler.INSTANCE;
        if (handler != null) handler.onPhysicalSync();
    }
}
