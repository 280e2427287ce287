package net.minecraft;

/** Stand-in for the game's environment attributes; the mod reads the sun angle (field_64340). */
public final class class_12206 {
    public static final class_12206 field_64340 = new class_12206();

    private class_12206() {}

    /** The attributes' values at the camera. */
    public static final class Probe {
        /**
         * The sun angle in degrees, by which the celestial bodies turn: the world's time of day as a
         * share of the full turn, 0 at noon (6000), when the sun stands overhead.
         */
        public float method_75689(class_12206 attribute, float tickDelta) {
            return class_310.method_1551().field_1687.method_8532() % 24000L / 24000f * 360f - 90f;
        }
    }
}
