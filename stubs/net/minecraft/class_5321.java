package net.minecraft;

/** Stand-in for a registry key: its id. */
public record class_5321<T>(String id) {
}
