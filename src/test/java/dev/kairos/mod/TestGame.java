package dev.kairos.mod;

import com.mojang.blaze3d.systems.DrawLog;

import dev.kairos.mod.config.KairosConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Plays the game's part in the tests: one stand-in client a JVM, as one run of the game has, and
 * surefire gives each test class a JVM of its own. The game starts with no kairos.json.
 */
final class TestGame {
    static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("kairos.json");
    static final class_310 CLIENT = start();
    static class_638 world;

    private TestGame() {}

    private static class_310 start() {
        deleteConfig();
        return new class_310();
    }

    /** Joins a world and ticks once, so the mod has seen it at exactly this time. */
    static class_638 join(long time, float rain, String biome) {
        world = new class_638(time - 1, rain, 0f, pos -> class_1972.biome(biome));
        CLIENT.joinWorld(world, new class_746(new class_2338(0, 64, 0)));
        CLIENT.tick();
        return world;
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) CLIENT.tick();
    }

    /** Renders one frame and gives what it drew, in order. */
    static List<DrawLog.Draw> frame() {
        DrawLog.clear();
        CLIENT.field_1773.renderFrame(world);
        return DrawLog.draws();
    }

    static List<DrawLog.Draw> drawn(List<DrawLog.Draw> draws, String labelStart) {
        return draws.stream().filter(draw -> draw.label().startsWith(labelStart)).toList();
    }

    static List<String> labels(List<DrawLog.Draw> draws) {
        return draws.stream().map(DrawLog.Draw::label).toList();
    }

    /** Back to the default settings, as a first start writes them. */
    static void defaults() {
        deleteConfig();
        KairosConfig.load();
    }

    private static void deleteConfig() {
        try {
            Files.deleteIfExists(CONFIG_FILE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
