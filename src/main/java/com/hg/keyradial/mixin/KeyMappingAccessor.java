package com.hg.keyradial.mixin;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes KeyMapping's private click counter, so the handler can fire a mapping once.
 */
@Mixin(KeyMapping.class)
public interface KeyMappingAccessor {

    @Accessor("clickCount")
    int keyradial$getClickCount();

    @Accessor("clickCount")
    void keyradial$setClickCount(int clickCount);
}
