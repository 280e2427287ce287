/*
 * Checks the mod's first start on the shared test client: the config it writes with defaults, the
 * atmosphere manager following world time tick by tick, and the kairos command. It then checks
 * Sodium and Iris detection, first with neither installed and then with both listed as installed.
 */
package dev.kairos.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.kairos.mod.compat.IrisCompat;
import dev.kairos.mod.compat.SodiumCompat;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startWritesDefaultsAndRegistersTickListenerAndCommand() throws Exception {
        // The game starts here, with no kairos.json in the config dir.
        assertNotNull(TestGame.CLIENT);
        // TestGame deletes kairos.json before making the client, so this file can only have been
        // written by the mod at start.
        JsonObject json = JsonParser.parseString(Files.readString(TestGame.CONFIG_FILE)).getAsJsonObject();
        assertEquals(100, json.getAsJsonObject("sky").get("skyVividness").getAsInt());
        assertFalse(json.get("shaderToastShown").getAsBoolean());
        assertNotNull(KairosMod.atmosphereManager);

        // join makes the world at time 999 and ticks once, so the state reads exactly 1000; five
        // more ticks bring it to 1005.
        TestGame.join(1000, 0f, "plains");
        assertEquals(1000f, KairosMod.atmosphereManager.getState().timeOfDay());
        TestGame.tick(5);
        assertEquals(1005f, KairosMod.atmosphereManager.getState().timeOfDay());

        // kairos config must run and report 1, and a bare kairos must throw rather than run
        // anything.
        assertEquals(1, TestGame.CLIENT.typeCommand("kairos config"));
        assertThrows(CommandSyntaxException.class, () -> TestGame.CLIENT.typeCommand("kairos"));
    }

    @Test
    void sodiumAndIrisCountOnlyWhenInstalled() {
        // Without stubs.mods set, init must find neither mod.
        SodiumCompat.init();
        IrisCompat.init();
        assertFalse(SodiumCompat.isSodiumPresent());
        assertFalse(IrisCompat.isIrisPresent());

        // init is called again after setting the property, because the presence flags only change
        // when init reruns.
        System.setProperty("stubs.mods", "sodium,iris");
        try {
            SodiumCompat.init();
            IrisCompat.init();
            assertTrue(SodiumCompat.isSodiumPresent());
            assertTrue(IrisCompat.isIrisPresent());
        } finally {
            // Cleared in finally so a failed assertion does not leave both mods listed for later
            // tests in this JVM.
            System.clearProperty("stubs.mods");
        }
    }
}
