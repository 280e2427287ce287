package com.mojang.blaze3d.textures;

/** Stand-in for a view of a GPU texture: the name of what it shows. */
public record GpuTextureView(String label) {
}
