package net.minecraft;

/** Stand-in for the client player: where it stands. */
public class class_746 {
    private final class_2338 pos;

    public class_746(class_2338 pos) {
        this.pos = pos;
    }

    public class_2338 method_24515() {
        return pos;
    }
}
