package net.minecraft;

/** Stand-in for the game's uniform types; the mod's pipelines use the uniform buffer. */
public enum class_10789 {
    field_60031
}
