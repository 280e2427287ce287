/*
 * Drives the YACL settings screen the way a player would. It opens the screen by command and
 * through Mod Menu, toggles an option, applies presets, shows the Iris-only category, checks that
 * every text is translated, and drags a slider. The helpers find an option by its displayed name
 * across all categories and groups, and click 10 pixels inside that option's row.
 */
package dev.kairos.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.YACLScreen;
import dev.kairos.mod.config.HideableSliderController;
import dev.kairos.mod.config.KairosConfig;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {

    @BeforeEach
    void openWorld() {
        // Each test starts from default settings in a plains world at tick 6000.
        TestGame.defaults();
        TestGame.join(6000, 0f, "plains");
    }

    private static YACLScreen openByCommand() throws Exception {
        // Closing any open screen first means the only screen that can appear is the one the
        // command opens. The command queues it, so it stays null until the next tick runs the
        // queued task.
        TestGame.CLIENT.method_1507(null);
        TestGame.CLIENT.typeCommand("kairos config");
        assertNull(TestGame.CLIENT.currentScreen(), "the screen opens on the queued task, not in the command");
        TestGame.tick(1);
        return assertInstanceOf(YACLScreen.class, TestGame.CLIENT.currentScreen());
    }

    private static Option<?> option(YACLScreen screen, String name) {
        // orElseThrow fails the test when no option carries the name, and the first match wins if
        // names repeat.
        return options(screen).filter(option -> option.name().getString().equals(name)).findFirst().orElseThrow();
    }

    private static Stream<Option<?>> options(YACLScreen screen) {
        return screen.categories().stream().flatMap(c -> c.groups().stream()).flatMap(g -> g.options().stream());
    }

    private static void click(YACLScreen screen, Option<?> option) {
        Dimension<Integer> row = screen.widget(option).getDimension();
        // The click must report that it was handled, which shows the point fell on the option's
        // widget.
        assertTrue(screen.mouseClicked(row.x() + 10, row.y() + 10, 0));
    }

    @Test
    void commandAndModMenuOpenTheScreen() throws Exception {
        // A screen opened by command has no parent, while the Mod Menu factory keeps the screen it
        // is given and returns to it on close.
        assertNull(openByCommand().parent());

        // An empty YACL screen titled Mods serves as the parent to return to.
        class_437 parent = new YACLScreen(new dev.isxander.yacl3.api.YetAnotherConfigLib(
                class_2561.method_43470("Mods"), List.of(), () -> {}), null);
        ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
        YACLScreen screen = assertInstanceOf(YACLScreen.class, modMenu.getModConfigScreenFactory().create(parent));
        assertEquals("Kairos Settings", screen.getTitle().getString());
        screen.close();
        assertSame(parent, TestGame.CLIENT.currentScreen());
    }

    @Test
    void optionChangesReachTheConfigAtOnceAndTheFileOnSave() throws Exception {
        YACLScreen screen = openByCommand();
        // Clicking the boolean flips horizonHaze from its default true in memory at once. The file
        // keeps true until screen.save writes it.
        click(screen, option(screen, "Horizon Haze"));
        assertFalse(KairosConfig.sky().horizonHaze);
        assertTrue(Files.readString(TestGame.CONFIG_FILE).contains("\"horizonHaze\": true"));

        screen.save();
        assertTrue(Files.readString(TestGame.CONFIG_FILE).contains("\"horizonHaze\": false"));
    }

    @Test
    void presetsSetTheirValuesAndRebuildTheScreenOverTheSameParent() throws Exception {
        YACLScreen first = openByCommand();
        // These two values are set by hand before the presets run. The asserts after each preset
        // show that the presets leave them as they are.
        KairosConfig.sky().moonGlowIntensity = 33;
        KairosConfig.foundation().forceEnableStars = true;

        click(first, option(first, "Performance"));
        assertEquals(40, KairosConfig.sky().skyVividness);
        assertEquals(50, KairosConfig.nightSky().starDensity);
        assertFalse(KairosConfig.nightSky().milkyWayEnabled);
        assertFalse(KairosConfig.nightSky().shootingStarsEnabled);
        assertFalse(KairosConfig.sky().dailyVariation);
        assertEquals(33, KairosConfig.sky().moonGlowIntensity);
        assertTrue(KairosConfig.foundation().forceEnableStars);
        // Clicking a preset does not swap the screen straight away. The rebuilt screen appears
        // after the next tick, still without a parent, and its slider already shows the preset's
        // 40.
        assertSame(first, TestGame.CLIENT.currentScreen(), "the screen is rebuilt on the next run of the tasks");

        TestGame.tick(1);
        YACLScreen rebuilt = assertInstanceOf(YACLScreen.class, TestGame.CLIENT.currentScreen());
        assertNull(rebuilt.parent());
        assertEquals(40, option(rebuilt, "Sky Vividness").pendingValue());

        // Cinematic raises vividness and sun glow to 100 and turns the Milky Way back on. Balanced
        // then sets 80 and 75 and still leaves the hand-set moon glow at 33.
        click(rebuilt, option(rebuilt, "Cinematic"));
        assertEquals(100, KairosConfig.sky().skyVividness);
        assertEquals(100, KairosConfig.sky().sunGlowIntensity);
        assertTrue(KairosConfig.nightSky().milkyWayEnabled);
        click(rebuilt, option(rebuilt, "Balanced"));
        assertEquals(80, KairosConfig.sky().skyVividness);
        assertEquals(75, KairosConfig.nightSky().milkyWayIntensity);
        assertEquals(33, KairosConfig.sky().moonGlowIntensity);
    }

    @Test
    void shaderCompatibilityCategoryOnlyWhileIrisIsInstalled() throws Exception {
        assertEquals(2, openByCommand().categories().size());
        // The stubs.mods property makes Iris appear installed, which adds the third category.
        // Clearing it in finally keeps other tests from seeing Iris.
        System.setProperty("stubs.mods", "iris");
        try {
            assertEquals("Shader Compatibility", openByCommand().categories().get(2).name().getString());
        } finally {
            System.clearProperty("stubs.mods");
        }
    }

    @Test
    void everyTextOfTheScreenIsTranslated() throws Exception {
        // The screen is opened with Iris present, so the texts of the shader category are checked
        // too, as the count of 3 confirms. Any text that still starts with "kairos." is a raw
        // translation key.
        System.setProperty("stubs.mods", "iris");
        YACLScreen screen;
        try {
            screen = openByCommand();
        } finally {
            System.clearProperty("stubs.mods");
        }
        List<class_2561> texts = new ArrayList<>(List.of(screen.getTitle()));
        for (ConfigCategory category : screen.categories()) {
            texts.add(category.name());
            for (OptionGroup group : category.groups()) {
                texts.add(group.name());
                group.options().forEach(option -> {
                    texts.add(option.name());
                    texts.addAll(option.description().text());
                });
            }
        }
        assertEquals(3, screen.categories().size());
        for (class_2561 text : texts) {
            assertFalse(text.getString().startsWith("kairos."), "untranslated: " + text.getString());
        }
    }

    @Test
    void sliderDragStepsOneIntervalPerMoveWithinItsBoundsWhileTheUiFades() throws Exception {
        YACLScreen screen = openByCommand();
        Dimension<Integer> row = screen.widget(option(screen, "Sun Glow Intensity")).getDimension();
        double y = row.y() + 10;
        // The UI is fully opaque before a drag. A right-button press and a press at x 400, outside
        // the slider, both leave no drag running.
        assertEquals(1f, HideableSliderController.getUIOpacity(), "before any drag");

        assertFalse(screen.mouseClicked(100, y, 1), "a right press starts no drag");
        assertFalse(screen.mouseClicked(400, y, 0), "nor does a press outside the slider");
        assertFalse(HideableSliderController.isAnySliderDragging());
        // A left press at x 100 starts the drag and begins fading the UI, which reaches 0 after
        // 150 ms.
        assertTrue(screen.mouseClicked(100, y, 0));
        assertTrue(HideableSliderController.isAnySliderDragging());
        assertTrue(HideableSliderController.getUIOpacity() > 0.5f);
        Thread.sleep(160);
        assertEquals(0f, HideableSliderController.getUIOpacity(), "faded out after 150 ms");

        // Sun glow starts at its default 75. A 0.4-pixel move changes nothing, while a 1-pixel
        // move steps once by 5 to 80. An 11.4-pixel move back still steps only once, to 75. The
        // nine 1-pixel moves would reach 120, but they stop at 100 after five steps.
        screen.mouseDragged(100.4, y, 0, 0.4, 0);
        assertEquals(75, KairosConfig.sky().sunGlowIntensity, "half a pixel or less does nothing");
        screen.mouseDragged(101.4, y, 0, 1, 0);
        assertEquals(80, KairosConfig.sky().sunGlowIntensity);
        screen.mouseDragged(90, y, 0, -11.4, 0);
        assertEquals(75, KairosConfig.sky().sunGlowIntensity, "one step, however far the move");
        for (int x = 91; x < 100; x++) screen.mouseDragged(x, y, 0, 1, 0);
        assertEquals(100, KairosConfig.sky().sunGlowIntensity, "stops at the maximum");

        // Releasing ends the drag and starts the fade back in: the UI is still under half opacity
        // at once and fully back after 200 ms. A drag after the release changes no value.
        screen.mouseReleased(99, y, 0);
        assertFalse(HideableSliderController.isAnySliderDragging());
        assertTrue(HideableSliderController.getUIOpacity() < 0.5f);
        screen.mouseDragged(80, y, 0, -19, 0);
        assertEquals(100, KairosConfig.sky().sunGlowIntensity, "no drag after the release");
        Thread.sleep(210);
        assertEquals(1f, HideableSliderController.getUIOpacity(), "back in after 200 ms");
    }
}
