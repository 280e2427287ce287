package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the toast manager: the toasts shown so far. */
public class class_374 {
    private final List<class_370> toasts = new ArrayList<>();

    void add(class_370 toast) {
        toasts.add(toast);
    }

    public List<class_370> toasts() {
        return List.copyOf(toasts);
    }
}
