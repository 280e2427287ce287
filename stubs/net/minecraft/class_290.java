package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

/** Stand-in for the game's vertex formats (VertexFormats). */
public final class class_290 {
    /** POSITION, 12 bytes a vertex. */
    public static final VertexFormat field_1592 = new VertexFormat("Position");
    /** POSITION_COLOR, 16 bytes a vertex. */
    public static final VertexFormat field_1576 = new VertexFormat("Position", "Color");
    /** POSITION_TEXTURE_COLOR, 24 bytes a vertex. */
    public static final VertexFormat field_1575 = new VertexFormat("Position", "UV0", "Color");

    private class_290() {}
}
