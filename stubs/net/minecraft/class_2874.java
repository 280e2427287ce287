package net.minecraft;

/** Stand-in for a dimension type; the mod hashes it into its world seed. */
public record class_2874(String name) {
}
