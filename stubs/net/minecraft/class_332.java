package net.minecraft;

/** Stand-in for the draw context that screens render with. */
public class class_332 {
}
