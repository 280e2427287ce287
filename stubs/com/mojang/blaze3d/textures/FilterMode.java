package com.mojang.blaze3d.textures;

/** Stand-in for blaze3d's texture filter modes. */
public enum FilterMode {
    NEAREST, LINEAR
}
