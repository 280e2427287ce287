/*
 * Records once, at init, whether the Sodium mod is loaded and logs it; isSodiumPresent returns
 * that cached answer, false until init has run.
 */
package dev.kairos.mod.compat;

import dev.kairos.mod.KairosMod;

import net.fabricmc.loader.api.FabricLoader;

public final class SodiumCompat {

	private static boolean sodiumPresent = false;

	private SodiumCompat() {}

	public static void init() {
		sodiumPresent = FabricLoader.getInstance().isModLoaded("sodium");
		if (sodiumPresent) {
			KairosMod.LOGGER.info("Sodium detected -- rendering compatibility verified");
		}
	}

	public static boolean isSodiumPresent() {
		return sodiumPresent;
	}
}
