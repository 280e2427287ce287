/*
 * Tag ids here are bare strings without a namespace or registry, unlike the game's tag keys.
 */
package net.minecraft;

/** Stand-in for the biome tags that the mod names. */
public final class class_6908 {
    public static final class_6862<class_1959> field_36513 = new class_6862<>("is_badlands");
    public static final class_6862<class_1959> field_36516 = new class_6862<>("is_jungle");
    public static final class_6862<class_1959> field_36509 = new class_6862<>("is_ocean");
    public static final class_6862<class_1959> field_36510 = new class_6862<>("is_deep_ocean");

    private class_6908() {}
}
