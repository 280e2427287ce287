package dev.isxander.yacl3.gui.controllers.slider;

import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

/** Stand-in for YACL's slider widget: it takes a left press inside it and steps its option's value. */
public class SliderControllerElement extends AbstractWidget {
    private final IntegerSliderController control;
    private final double min;
    private final double max;
    private final double interval;

    public SliderControllerElement(IntegerSliderController control, YACLScreen screen, Dimension<Integer> dim,
                                   double min, double max, double interval) {
        super(dim);
        this.control = control;
        this.min = min;
        this.max = max;
        this.interval = interval;
    }

    @Override
    public boolean onMouseClicked(double mouseX, double mouseY, int button) {
        return button == 0 && getDimension().isPointInside(mouseX, mouseY);
    }

    /** Moves the value by that many intervals, within min..max. */
    public void incrementValue(double amount) {
        Option<Integer> option = control.option();
        double value = Math.max(min, Math.min(max, option.pendingValue() + amount * interval));
        option.requestSet((int) Math.round(value));
    }
}
