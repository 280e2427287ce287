package net.minecraft;

/** Stand-in for the render tick counter: how far the frame is between two ticks (tickDelta). */
public class class_9779 {
    public float tickDelta = 1f;

    public float method_60637(boolean ignoreFreeze) {
        return tickDelta;
    }
}
