package net.minecraft;

import com.mojang.blaze3d.systems.DrawLog;

import net.fabricmc.loader.impl.MixinHandlers;

/**
 * Stand-in for the vanilla sky renderer. Each vanilla draw goes in the DrawLog by name; the
 * methods call the mods' mixin handlers where the real Mixin weaves them in.
 */
public class class_9975 {
    private static final String SUN = "Lnet/minecraft/class_9975;method_62303(FLnet/minecraft/class_4587;)V";
    private static final String MOON =
            "Lnet/minecraft/class_9975;method_62304(Lnet/minecraft/class_12131;FLnet/minecraft/class_4587;)V";
    private static final String STARS = "Lnet/minecraft/class_9975;method_62310(FLnet/minecraft/class_4587;)V";

    /** The sky's base colour. */
    public void method_62302(int color) {
        if (MixinHandlers.inject("method_62302", "HEAD", color)) return;
        DrawLog.vanilla("vanilla sky");
    }

    /** The dark disc below the horizon. */
    public void method_62305() {
        if (MixinHandlers.inject("method_62305", "HEAD")) return;
        DrawLog.vanilla("vanilla dark disc");
    }

    /** The sunrise and sunset overlay. */
    public void method_62306() {
        if (MixinHandlers.inject("method_62306", "HEAD")) return;
        DrawLog.vanilla("vanilla sunrise overlay");
    }

    /**
     * The sun, the moon and the stars, on a pose turned as the game turns it: -90 degrees about Y,
     * then the sun angle about X.
     */
    public void method_62307(class_4587 pose, float sunAngle, class_12131 moonPhase, float visibility) {
        pose.method_23760().method_23761().rotateY((float) Math.toRadians(-90.0))
                .rotateX((float) Math.toRadians(sunAngle));
        MixinHandlers.wrap("method_62307", SUN, args -> {
            ((class_9975) args[0]).method_62303((float) args[1], (class_4587) args[2]);
            return null;
        }, this, visibility, pose);
        MixinHandlers.wrap("method_62307", MOON, args -> {
            ((class_9975) args[0]).method_62304((class_12131) args[1], (float) args[2], (class_4587) args[3]);
            return null;
        }, this, moonPhase, visibility, pose);
        MixinHandlers.wrap("method_62307", STARS, args -> {
            ((class_9975) args[0]).method_62310((float) args[1], (class_4587) args[2]);
            return null;
        }, this, visibility, pose);
        MixinHandlers.inject("method_62307", "TAIL", pose, sunAngle, moonPhase, visibility);
    }

    public void method_62303(float alpha, class_4587 pose) {
        DrawLog.vanilla("vanilla sun");
    }

    public void method_62304(class_12131 moonPhase, float alpha, class_4587 pose) {
        DrawLog.vanilla("vanilla moon");
    }

    public void method_62310(float brightness, class_4587 pose) {
        DrawLog.vanilla("vanilla stars");
    }
}
