package dev.isxander.yacl3.api;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_2561;

/**
 * Stand-in for YACL's option implementation. It holds a pending value, taken from its binding when
 * built; an instant option writes each change through the binding at once, any other one when applied.
 */
class OptionImpl<T> implements Option<T> {
    private final class_2561 name;
    private final OptionDescription description;
    private final Consumer<T> setter;
    private final boolean instant;
    Controller<T> controller;
    private T pendingValue;

    OptionImpl(class_2561 name, OptionDescription description, Supplier<T> getter, Consumer<T> setter,
               boolean instant) {
        this.name = name;
        this.description = description;
        this.setter = setter;
        this.instant = instant;
        this.pendingValue = getter.get();
    }

    @Override
    public class_2561 name() {
        return name;
    }

    @Override
    public OptionDescription description() {
        return description;
    }

    @Override
    public Controller<T> controller() {
        return controller;
    }

    @Override
    public T pendingValue() {
        return pendingValue;
    }

    @Override
    public void requestSet(T value) {
        pendingValue = value;
        if (instant) setter.accept(value);
    }

    @Override
    public void applyValue() {
        setter.accept(pendingValue);
    }
}
