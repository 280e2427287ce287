package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric Loader. The mods are the fabric.mod.json files on the class path, read as the
 * loader reads them. The system property stubs.mods lists the ids of mods that count as installed
 * without being here (such as iris or sodium), and stubs.gameDir names the game directory, which
 * is otherwise the working directory.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                mods.add(readJson(url));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("stubs.gameDir", "")).toAbsolutePath().resolve("config");
    }

    public boolean isModLoaded(String id) {
        return getModIds().contains(id)
                || Arrays.asList(System.getProperty("stubs.mods", "").split(",")).contains(id);
    }

    /** Creates one instance of each class that the mods name under this entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) continue;
            for (JsonElement name : all.getAsJsonArray(key)) {
                try {
                    entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return entrypoints;
    }

    /** Stand-in only: the ids of the mods on the class path. */
    public List<String> getModIds() {
        return mods.stream().map(mod -> mod.get("id").getAsString()).toList();
    }

    /** Stand-in only: the mixin classes that the mods' mixins files list, client ones included. */
    public List<String> getMixinClasses() {
        List<String> classes = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("mixins")) continue;
            for (JsonElement file : mod.getAsJsonArray("mixins")) {
                JsonObject config = readJson(FabricLoader.class.getClassLoader().getResource(file.getAsString()));
                String pkg = config.get("package").getAsString();
                for (String side : List.of("mixins", "client")) {
                    if (!config.has(side)) continue;
                    config.getAsJsonArray(side).forEach(name -> classes.add(pkg + "." + name.getAsString()));
                }
            }
        }
        return classes;
    }

    private static JsonObject readJson(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
