package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the texture manager: textures are found at assets/<namespace>/<path> on the class path. */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public class_1044 method_4619(class_2960 id) {
        return textures.computeIfAbsent(id, key -> {
            if (getClass().getClassLoader().getResource("assets/" + key.namespace() + "/" + key.path()) == null) {
                throw new IllegalStateException("Missing texture " + key);
            }
            return new class_1044(key);
        });
    }
}
