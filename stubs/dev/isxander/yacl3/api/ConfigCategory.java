/*
 * The builder keeps groups in the order they were added and freezes them on build.
 */
package dev.isxander.yacl3.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/** Stand-in for a YACL category: a name and its groups. */
public record ConfigCategory(class_2561 name, List<OptionGroup> groups) {
    public static Builder createBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final List<OptionGroup> groups = new ArrayList<>();
        private class_2561 name;

        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Builder group(OptionGroup group) {
            groups.add(group);
            return this;
        }

        public ConfigCategory build() {
            return new ConfigCategory(name, List.copyOf(groups));
        }
    }
}
