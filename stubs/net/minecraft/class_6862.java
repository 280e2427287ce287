package net.minecraft;

/** Stand-in for a tag key: its id. */
public record class_6862<T>(String id) {
}
