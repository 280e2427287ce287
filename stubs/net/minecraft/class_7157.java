package net.minecraft;

/** Stand-in for the command registry access handed to command registration; the mod reads nothing from it. */
public interface class_7157 {
}
