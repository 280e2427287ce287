package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.DrawLog;

import net.fabricmc.loader.impl.MixinHandlers;

/** Stand-in for the cloud renderer: it asks its pipeline whether to write depth, then draws. */
public class class_10860 {
    private static final String WRITE_DEPTH = "Lcom/mojang/blaze3d/pipeline/RenderPipeline;isWriteDepth()Z";

    public void method_68356(RenderPipeline pipeline) {
        boolean writeDepth = (boolean) MixinHandlers.wrap("method_68356", WRITE_DEPTH,
                args -> ((RenderPipeline) args[0]).isWriteDepth(), pipeline);
        DrawLog.vanilla("vanilla clouds " + pipeline.getLocation() + (writeDepth ? " writing depth" : " without depth"));
    }
}
