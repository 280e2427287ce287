package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

/** Stand-in for the main frame buffer: its colour and depth views. */
public class class_276 {
    private final GpuTextureView color = new GpuTextureView("main colour");
    private final GpuTextureView depth = new GpuTextureView("main depth");

    public GpuTextureView method_71639() {
        return color;
    }

    public GpuTextureView method_71640() {
        return depth;
    }
}
