package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Stand-in for blaze3d's vertex format: its elements in order, Position (3 floats), UV0 (2 floats)
 * and Color (4 bytes), which give the vertex size and where each element sits.
 */
public final class VertexFormat {
    private final List<String> elements;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    public int getVertexSize() {
        return offsetOf(null);
    }

    /** Stand-in only: the byte offset of an element, or -1 where the format lacks it. */
    public int offsetOf(String element) {
        int offset = 0;
        for (String e : elements) {
            if (e.equals(element)) return offset;
            offset += switch (e) {
                case "Position" -> 12;
                case "UV0" -> 8;
                default -> 4;
            };
        }
        return element == null ? offset : -1;
    }

    /** Stand-in for the draw modes. */
    public enum class_5596 {
        field_27379, field_27381
    }
}
