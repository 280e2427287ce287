package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

/** Stand-in for a loaded texture: its view on the device. */
public class class_1044 {
    private final GpuTextureView view;

    class_1044(class_2960 id) {
        this.view = new GpuTextureView(id.toString());
    }

    public GpuTextureView method_71659() {
        return view;
    }
}
