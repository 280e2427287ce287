package dev.isxander.yacl3.api;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

/** Stand-in for a YACL controller: the widget that edits an option. */
public interface Controller<T> {
    Option<T> option();

    AbstractWidget provideWidget(YACLScreen screen, Dimension<Integer> widgetDimension);
}
