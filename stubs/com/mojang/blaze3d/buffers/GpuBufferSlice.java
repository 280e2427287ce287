package com.mojang.blaze3d.buffers;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Stand-in for a slice of the dynamic uniform buffer: it carries the DynamicTransforms values that
 * were written into it (model-view, ColorModulator, ModelOffset, TextureMat).
 */
public record GpuBufferSlice(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset, Matrix4f textureMatrix) {
}
