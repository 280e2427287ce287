/*
 * Hooks the render method method_25394 shared by every class_437 screen, and skips it only for the
 * YACLScreen class when HideableSliderController reports an opacity below 0.01.
 */
package dev.kairos.mod.mixin;

import dev.kairos.mod.config.HideableSliderController;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips rendering the YACL screen while the UI opacity is near zero.
 */
@Mixin(class_437.class)
public class YACLScreenMixin {

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void kairos$hideWhileDragging(class_332 graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Because the hook sits on the base class, getClass() yields the concrete screen; checking
        // the name as a string needs no compile-time reference to YACL.
        if (!getClass().getName().equals("dev.isxander.yacl3.gui.YACLScreen")) return;
        if (HideableSliderController.getUIOpacity() < 0.01f) {
            ci.cancel();
        }
    }
}
