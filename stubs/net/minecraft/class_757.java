package net.minecraft;

/**
 * Stand-in for the game renderer. Its renderFrame (stand-in only) draws what the world renderer
 * draws of the sky and the clouds, in the game's order, through the stand-in vanilla renderers.
 */
public class class_757 {
    private final class_4184 camera = new class_4184();
    private final class_9975 sky = new class_9975();
    private final class_10860 clouds = new class_10860();

    public class_4184 method_19418() {
        return camera;
    }

    public void renderFrame(class_638 world) {
        float sunAngle = camera.method_75756().method_75689(class_12206.field_64340, 1f);
        class_12131 moonPhase = class_12131.values()[(int) (world.method_8532() / 24000L % 8)];
        float visibility = 1f - world.method_8430(1f);
        sky.method_62302(0x78A7FF);
        sky.method_62306();
        sky.method_62307(new class_4587(), sunAngle, moonPhase, visibility);
        sky.method_62305();
        clouds.method_68356(class_10799.field_56830);
    }
}
