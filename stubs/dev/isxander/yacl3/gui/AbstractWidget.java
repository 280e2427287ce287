package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.utils.Dimension;

/** Stand-in for a YACL widget: its dimension and the mouse events it may take. */
public abstract class AbstractWidget {
    private final Dimension<Integer> dimension;

    protected AbstractWidget(Dimension<Integer> dimension) {
        this.dimension = dimension;
    }

    public Dimension<Integer> getDimension() {
        return dimension;
    }

    public boolean onMouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean onMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    public boolean onMouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }
}
