/*
 * The builder wires a getter, a setter and a controller factory into one option.
 */
package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_2561;

/** Stand-in for a YACL option: a named value bound to a setting, edited through its controller. */
public interface Option<T> {
    static <T> Builder<T> createBuilder() {
        return new Builder<>();
    }

    class_2561 name();

    OptionDescription description();

    Controller<T> controller();

    T pendingValue();

    void requestSet(T value);

    void applyValue();

    class Builder<T> {
        private class_2561 name;
        private OptionDescription description;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, Controller<T>> controller;
        private boolean instant;

        public Builder<T> name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        /**
         * The default value is dropped here, whereas YACL keeps it for resetting the option.
         */
        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = option -> controller.apply(option).build();
            return this;
        }

        public Builder<T> customController(Function<Option<T>, Controller<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Builder<T> instant(boolean instant) {
            this.instant = instant;
            return this;
        }

        public Option<T> build() {
            OptionImpl<T> option = new OptionImpl<>(name, description, getter, setter, instant);
            option.controller = controller.apply(option);
            return option;
        }
    }
}
