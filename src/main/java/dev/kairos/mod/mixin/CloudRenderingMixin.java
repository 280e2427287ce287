/*
 * Wraps every isWriteDepth() query made inside class_10860.method_68356 so that two fixed
 * pipelines from class_10799 answer false. Any other pipeline gets its real value from the wrapped
 * call.
 */
package dev.kairos.mod.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10799;
import net.minecraft.class_10860;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_10860.class)
public class CloudRenderingMixin {

    /**
     * Reports no depth write for the two cloud render pipelines; every other
     * pipeline keeps its own setting.
     */
    @WrapOperation(method = "method_68356",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/pipeline/RenderPipeline;isWriteDepth()Z"))
    private boolean kairos$preventCloudDepthWrite(RenderPipeline pipeline, Operation<Boolean> original) {
        // Compared by reference, so only those exact static instances match; another pipeline with
        // the same settings still goes through original.call.
        if (pipeline == class_10799.field_56831 || pipeline == class_10799.field_56830) {
            return false;
        }
        return original.call(pipeline);
    }
}
