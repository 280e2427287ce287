package net.minecraft;

/** Stand-in for the camera: the environment attributes where it stands. */
public class class_4184 {
    private final class_12206.Probe attributes = new class_12206.Probe();

    public class_12206.Probe method_75756() {
        return attributes;
    }
}
