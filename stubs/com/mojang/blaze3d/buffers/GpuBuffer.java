package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for a GPU buffer: a copy of the bytes it was made from, and whether it was closed. */
public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;

    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(ByteBuffer data) {
        this.data = data;
    }

    /** Stand-in only: the buffer's bytes, read-only. */
    public ByteBuffer data() {
        return data.asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
