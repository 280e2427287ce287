package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

/** Stand-in for a YACL label: a line of text among the options. */
public class LabelOption extends OptionImpl<class_2561> {
    private LabelOption(class_2561 label) {
        super(label, OptionDescription.of(), () -> label, value -> {}, false);
    }

    public static LabelOption create(class_2561 label) {
        return new LabelOption(label);
    }
}
