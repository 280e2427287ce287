package dev.isxander.yacl3.gui.controllers.slider;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

/** Stand-in for YACL's integer slider: an option with its range and step. */
public class IntegerSliderController implements Controller<Integer> {
    private final Option<Integer> option;
    private final int min;
    private final int max;
    private final int interval;

    public IntegerSliderController(Option<Integer> option, int min, int max, int interval) {
        this.option = option;
        this.min = min;
        this.max = max;
        this.interval = interval;
    }

    @Override
    public Option<Integer> option() {
        return option;
    }

    public double min() {
        return min;
    }

    public double max() {
        return max;
    }

    public double interval() {
        return interval;
    }

    @Override
    public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
        return new SliderControllerElement(this, screen, widgetDimension, min, max, interval);
    }
}
