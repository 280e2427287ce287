package net.minecraft;

import net.fabricmc.loader.impl.MixinHandlers;

/** Stand-in for a screen: its title, and a render method that the mods' mixins can target. */
public class class_437 {
    private final class_2561 title;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 getTitle() {
        return title;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float tickDelta) {
        MixinHandlers.inject("method_25394", "HEAD", context, mouseX, mouseY, tickDelta);
    }
}
