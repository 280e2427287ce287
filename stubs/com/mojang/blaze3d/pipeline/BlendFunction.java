package com.mojang.blaze3d.pipeline;

/** Stand-in for blaze3d's blend functions: only their names matter here. */
public enum BlendFunction {
    TRANSLUCENT, ADDITIVE
}
