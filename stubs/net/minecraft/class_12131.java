package net.minecraft;

/** Stand-in for the moon phases, in the game's order: ordinal 0 is the full moon, 4 the new moon. */
public enum class_12131 {
    FULL_MOON, WANING_GIBBOUS, THIRD_QUARTER, WANING_CRESCENT,
    NEW_MOON, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS
}
