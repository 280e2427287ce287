package com.mojang.blaze3d.textures;

/** Stand-in for a GPU sampler: its filter mode. */
public record GpuSampler(FilterMode filter) {
}
