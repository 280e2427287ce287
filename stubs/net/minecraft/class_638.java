package net.minecraft;

import java.util.function.Function;
import java.util.function.Predicate;

/** Stand-in for the client world: its clock, weather, biomes and which positions are loaded. */
public class class_638 {
    private final class_2874 dimension = new class_2874("overworld");
    public long time;
    public float rain;
    public float thunder;
    public Function<class_2338, class_6880<class_1959>> biomes;
    public Predicate<class_2338> loaded = pos -> true;

    public class_638(long time, float rain, float thunder, Function<class_2338, class_6880<class_1959>> biomes) {
        this.time = time;
        this.rain = rain;
        this.thunder = thunder;
        this.biomes = biomes;
    }

    public long method_8532() {
        return time;
    }

    /**
     * Ignores tickDelta and returns the stored rain level, where the game blends the previous and
     * current level by tickDelta; thunder below does the same.
     */
    public float method_8430(float tickDelta) {
        return rain;
    }

    public float method_8478(float tickDelta) {
        return thunder;
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biomes.apply(pos);
    }

    public class_2874 method_8597() {
        return dimension;
    }

    public boolean method_8477(class_2338 pos) {
        return loaded.test(pos);
    }
}
