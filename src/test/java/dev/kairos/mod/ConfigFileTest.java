/*
 * Checks that KairosConfig survives a save and a load through TestGame.CONFIG_FILE. A malformed or
 * empty file resets every value to its default and is rewritten with those defaults. Keys absent
 * from an otherwise valid file keep their defaults.
 */
package dev.kairos.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.kairos.mod.config.KairosConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigFileTest {

    @Test
    void savedValuesAreReadBackOnTheNextStart() {
        TestGame.defaults();
        KairosConfig.sky().skyVividness = 35;
        KairosConfig.nightSky().milkyWayEnabled = false;
        KairosConfig.save();

        KairosConfig.load();
        assertEquals(35, KairosConfig.sky().skyVividness);
        assertFalse(KairosConfig.nightSky().milkyWayEnabled);
    }

    @Test
    void malformedOrEmptyFileFallsBackToDefaultsWrittenBack() throws Exception {
        // The first content is cut off in the middle of a value and the second is empty. Setting 5
        // beforehand shows that load really replaced the in-memory value with the default 100.
        for (String content : new String[] {"{ \"sky\": { \"skyVividness\": ", ""}) {
            Files.writeString(TestGame.CONFIG_FILE, content);
            KairosConfig.sky().skyVividness = 5;
            KairosConfig.load();
            assertEquals(100, KairosConfig.sky().skyVividness);
            assertTrue(Files.readString(TestGame.CONFIG_FILE).contains("\"skyVividness\": 100"));
        }
    }

    @Test
    void missingKeysKeepTheirDefaults() throws Exception {
        // Only skyVividness is present, so every other value checked below must come from the
        // defaults.
        Files.writeString(TestGame.CONFIG_FILE, "{ \"sky\": { \"skyVividness\": 20 } }");
        KairosConfig.load();
        assertEquals(20, KairosConfig.sky().skyVividness);
        assertEquals(75, KairosConfig.sky().sunGlowIntensity);
        assertTrue(KairosConfig.sky().enabled);
        assertEquals(100, KairosConfig.nightSky().starDensity);
        assertFalse(KairosConfig.foundation().forceEnableStars);
    }
}
