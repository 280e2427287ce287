/*
 * Opens a pass named by the label, ignoring the targets and clear values that blaze3d applies.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

/** Stand-in for blaze3d's command encoder: it opens render passes. */
public class CommandEncoder {
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor,
                                       GpuTextureView depthTarget, OptionalDouble clearDepth) {
        return new RenderPass(label.get());
    }
}
