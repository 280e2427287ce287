package net.minecraft;

import java.nio.ByteBuffer;

/** Stand-in for the game's BuiltBuffer: the vertex bytes of an ended buffer builder and their count. */
public class class_9801 implements AutoCloseable {
    private final ByteBuffer vertices;
    private final class_4574 parameters;

    class_9801(ByteBuffer vertices, int vertexCount) {
        this.vertices = vertices;
        this.parameters = new class_4574(vertexCount);
    }

    public ByteBuffer method_60818() {
        return vertices;
    }

    public class_4574 method_60822() {
        return parameters;
    }

    @Override
    public void close() {
    }

    /** Stand-in for the draw parameters; the mod reads the vertex count. */
    public record class_4574(int comp_750) {}
}
