package net.minecraft;

import java.util.Set;

/** Stand-in for a registry entry: its key, its value and the tags it is in. */
public record class_6880<T>(class_5321<T> key, T comp_349, Set<class_6862<T>> tags) {
    public boolean method_40220(class_6862<T> tag) {
        return tags.contains(tag);
    }

    public boolean method_40225(class_5321<T> key) {
        return this.key.equals(key);
    }
}
