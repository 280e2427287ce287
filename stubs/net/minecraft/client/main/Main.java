package net.minecraft.client.main;

import com.mojang.blaze3d.systems.DrawLog;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.gui.YACLScreen;

import dev.kairos.mod.KairosMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Stand-in for the game's main class, and the project's one example. It starts the client (which
 * calls the mods' client entrypoints), joins a world, runs the client for some ticks, renders one
 * frame and prints the atmosphere state and what was drawn; given a command, it types it and
 * prints the screen that opens. Arguments, all optional:
 * time=TICKS rain=0..1 biome=NAME ticks=N command="kairos config".
 */
public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>(Map.of("time", "6000", "rain", "0", "biome", "plains", "ticks", "20"));
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            options.put(pair[0], pair.length > 1 ? pair[1] : "");
        }

        class_310 client = new class_310();
        float rain = Float.parseFloat(options.get("rain"));
        class_638 world = new class_638(Long.parseLong(options.get("time")), rain, 0f,
                pos -> class_1972.biome(options.get("biome")));
        client.joinWorld(world, new class_746(new class_2338(0, 64, 0)));
        for (int i = Integer.parseInt(options.get("ticks")); i > 0; i--) client.tick();
        client.field_1773.renderFrame(world);

        System.out.println("Atmosphere: " + KairosMod.atmosphereManager.getState());
        System.out.println("Drawn in one frame:");
        DrawLog.draws().forEach(draw -> System.out.println("  " + draw));

        if (options.containsKey("command")) {
            client.typeCommand(options.get("command"));
            client.tick();
            class_437 screen = client.currentScreen();
            System.out.println("Screen after /" + options.get("command") + ": " + (screen == null ? "none" : screen.getTitle()));
            if (screen instanceof YACLScreen config) {
                for (ConfigCategory category : config.categories()) {
                    System.out.println("  " + category.name());
                    for (OptionGroup group : category.groups()) {
                        System.out.println("    " + group.name());
                        for (Option<?> option : group.options()) {
                            String value = option instanceof ButtonOption ? " [button]"
                                    : option instanceof LabelOption ? "" : " = " + option.pendingValue();
                            System.out.println("      " + option.name() + value);
                        }
                    }
                }
            }
        }
    }
}
