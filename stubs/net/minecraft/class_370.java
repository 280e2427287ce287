package net.minecraft;

/** Stand-in for a system toast: its title and description. */
public record class_370(class_2561 title, class_2561 description) {
    public static void method_27024(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        manager.add(new class_370(title, description));
    }

    /** Stand-in for the toast types. */
    public enum class_9037 {
        field_47588
    }
}
