/*
 * The click action is held as the option's pending value with a setter that does nothing, so
 * action() returns what the builder was given.
 */
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.gui.YACLScreen;

import java.util.function.BiConsumer;

import net.minecraft.class_2561;

/** Stand-in for a YACL button; its value is the action that a click runs. */
public class ButtonOption extends OptionImpl<BiConsumer<YACLScreen, ButtonOption>> {
    private ButtonOption(class_2561 name, OptionDescription description, BiConsumer<YACLScreen, ButtonOption> action) {
        super(name, description, () -> action, value -> {}, false);
    }

    public static Builder createBuilder() {
        return new Builder();
    }

    public BiConsumer<YACLScreen, ButtonOption> action() {
        return pendingValue();
    }

    public static class Builder {
        private class_2561 name;
        private OptionDescription description;
        private BiConsumer<YACLScreen, ButtonOption> action;

        public Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        /** The button's own label; the stand-in shows the name. */
        public Builder text(class_2561 text) {
            return this;
        }

        public Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        public Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        public ButtonOption build() {
            return new ButtonOption(name, description, action);
        }
    }
}
