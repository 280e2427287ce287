package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Stand-in for the game's BufferAllocator: a fixed block of bytes that vertices are written into. */
public class class_9799 implements AutoCloseable {
    final ByteBuffer bytes;

    public class_9799(int size) {
        bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void close() {
    }
}
