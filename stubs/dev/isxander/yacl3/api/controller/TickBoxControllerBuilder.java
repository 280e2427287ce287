package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

/** Stand-in for YACL's tick box: a left click inside it turns the option over. */
public interface TickBoxControllerBuilder extends ControllerBuilder<Boolean> {
    static TickBoxControllerBuilder create(Option<Boolean> option) {
        return () -> new Controller<>() {
            @Override
            public Option<Boolean> option() {
                return option;
            }

            @Override
            public AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension) {
                return new AbstractWidget(widgetDimension) {
                    @Override
                    public boolean onMouseClicked(double mouseX, double mouseY, int button) {
                        if (button != 0 || !widgetDimension.isPointInside(mouseX, mouseY)) return false;
                        option.requestSet(!option.pendingValue());
                        return true;
                    }
                };
            }
        };
    }
}
