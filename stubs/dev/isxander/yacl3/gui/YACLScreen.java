package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.utils.Dimension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Stand-in for YACL's screen. It lays every option out as one row, 20 pixels high and 300 wide, in
 * the order of its categories and groups, and passes mouse events to the rows' widgets: a button's
 * widget runs its action on a left click. save() applies the options and calls the save callback;
 * close() goes back to the parent screen.
 */
public class YACLScreen extends class_437 {
    private final YetAnotherConfigLib config;
    private final class_437 parent;
    private final Map<Option<?>, AbstractWidget> widgets = new LinkedHashMap<>();

    public YACLScreen(YetAnotherConfigLib config, class_437 parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
        for (ConfigCategory category : config.categories()) {
            for (OptionGroup group : category.groups()) {
                for (Option<?> option : group.options()) {
                    // Every option of every category gets a row in one column, so the third option
                    // sits at y 40; YACL shows each category in its own tab and scrolling list.
                    Dimension<Integer> row = Dimension.ofInt(0, widgets.size() * 20, 300, 20);
                    widgets.put(option, widgetFor(option, row));
                }
            }
        }
    }

    private AbstractWidget widgetFor(Option<?> option, Dimension<Integer> row) {
        if (option instanceof ButtonOption button) {
            return new AbstractWidget(row) {
                @Override
                public boolean onMouseClicked(double mouseX, double mouseY, int mouseButton) {
                    if (mouseButton != 0 || !row.isPointInside(mouseX, mouseY)) return false;
                    button.action().accept(YACLScreen.this, button);
                    return true;
                }
            };
        }
        return option.controller() != null ? option.controller().provideWidget(this, row) : new AbstractWidget(row) {};
    }

    public List<ConfigCategory> categories() {
        return config.categories();
    }

    public class_437 parent() {
        return parent;
    }

    public AbstractWidget widget(Option<?> option) {
        return widgets.get(option);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return widgets.values().stream().anyMatch(widget -> widget.onMouseClicked(mouseX, mouseY, button));
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return widgets.values().stream().anyMatch(widget -> widget.onMouseDragged(mouseX, mouseY, button, deltaX, deltaY));
    }

    public void mouseReleased(double mouseX, double mouseY, int button) {
        widgets.values().forEach(widget -> widget.onMouseReleased(mouseX, mouseY, button));
    }

    public void save() {
        widgets.keySet().forEach(Option::applyValue);
        config.saveFunction().run();
    }

    public void close() {
        class_310.method_1551().method_1507(parent);
    }
}
