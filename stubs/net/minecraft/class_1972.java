package net.minecraft;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the biome keys that the mod names, and (stand-in only) a few biomes by name, with
 * their temperature and tags, for a world to be made of.
 */
public final class class_1972 {
    public static final class_5321<class_1959> field_9462 = new class_5321<>("mushroom_fields");
    public static final class_5321<class_1959> field_9471 = new class_5321<>("swamp");
    public static final class_5321<class_1959> field_38748 = new class_5321<>("mangrove_swamp");
    public static final class_5321<class_1959> field_9475 = new class_5321<>("dark_forest");

    /**
     * Only these eleven biomes can be made; any other name, such as forest, makes biome(String)
     * throw with the list of known names.
     */
    private static final Map<String, class_6880<class_1959>> BIOMES = Map.ofEntries(
            biome("plains", 0.8f), biome("desert", 2.0f), biome("snowy_plains", 0.0f),
            biome("badlands", 2.0f, class_6908.field_36513), biome("jungle", 0.95f, class_6908.field_36516),
            biome("ocean", 0.5f, class_6908.field_36509), biome("deep_ocean", 0.5f, class_6908.field_36510),
            biome("mushroom_fields", 0.9f), biome("swamp", 0.8f), biome("mangrove_swamp", 0.8f),
            biome("dark_forest", 0.7f));

    private class_1972() {}

    public static class_6880<class_1959> biome(String name) {
        class_6880<class_1959> biome = BIOMES.get(name);
        if (biome == null) throw new IllegalArgumentException("Unknown biome " + name + "; known: " + BIOMES.keySet());
        return biome;
    }

    @SafeVarargs
    private static Map.Entry<String, class_6880<class_1959>> biome(String name, float temperature,
                                                                  class_6862<class_1959>... tags) {
        return Map.entry(name, new class_6880<>(new class_5321<>(name), new class_1959(temperature), Set.of(tags)));
    }
}
