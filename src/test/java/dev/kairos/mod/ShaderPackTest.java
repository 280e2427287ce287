/*
 * Checks what happens with Iris installed and a shader pack in use. The mod leaves the sky and the
 * stars to the vanilla passes, records the one-time toast in the config file and shows that toast
 * once. The force-enable settings bring its own sky and star passes back.
 */
package dev.kairos.mod;

import static dev.kairos.mod.TestGame.frame;
import static dev.kairos.mod.TestGame.labels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kairos.mod.config.KairosConfig;

import java.nio.file.Files;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.class_370;

import org.junit.jupiter.api.Test;

class ShaderPackTest {

    @Test
    void shaderPackTakesOverSkyAndStarsUnlessForcedAndIsToastedOnce() throws Exception {
        // Iris is installed for this whole run of the game.
        System.setProperty("stubs.mods", "iris");
        // The world is joined at tick 18000 so that stars would be drawn.
        TestGame.join(18000, 0f, "plains");
        IrisApi.getInstance().setShaderPackInUse(true);
        TestGame.tick(1);
        // The first tick with the pack sets the flag and writes it to the file, and the toast
        // itself shows up one tick later.
        assertTrue(KairosConfig.get().shaderToastShown);
        assertTrue(Files.readString(TestGame.CONFIG_FILE).contains("\"shaderToastShown\": true"));
        TestGame.tick(1);
        List<class_370> toasts = TestGame.CLIENT.method_1566().toasts();
        assertEquals(1, toasts.size());
        assertEquals("Kairos", toasts.get(0).title().getString());

        List<String> labels = labels(frame());
        assertTrue(labels.containsAll(List.of("vanilla sky", "vanilla stars")));
        assertFalse(labels.stream().anyMatch(label -> label.startsWith("KairosSky") || label.startsWith("StarRenderer")));

        // Turning the pack off and on again does not show a second toast, because the stored flag
        // is already true.
        IrisApi.getInstance().setShaderPackInUse(false);
        TestGame.tick(1);
        IrisApi.getInstance().setShaderPackInUse(true);
        TestGame.tick(2);
        assertEquals(1, TestGame.CLIENT.method_1566().toasts().size(), "shown once");

        // With both force flags set, the mod's sky and the first star bucket are drawn again in
        // place of the vanilla sky and stars.
        KairosConfig.foundation().forceEnableSkyColors = true;
        KairosConfig.foundation().forceEnableStars = true;
        TestGame.tick(1);
        labels = labels(frame());
        assertTrue(labels.contains("KairosSky") && labels.contains("StarRenderer bucket 0"));
        assertFalse(labels.contains("vanilla sky") || labels.contains("vanilla stars"));
    }
}
