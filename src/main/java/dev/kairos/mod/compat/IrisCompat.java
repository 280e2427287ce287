/*
 * Tracks whether the Iris mod is loaded and whether a shader pack is in use, and tells Kairos sky
 * features whether to stand down. init records mod presence once. tick then polls Iris through
 * reflection, keeping the last two readings so it can log on and off edges and show a one-time
 * toast on the first turn-on. areShadersActive and the shouldDisable methods only read the cached
 * reading, so their answers change only when tick runs.
 */
package dev.kairos.mod.compat;

import dev.kairos.mod.KairosMod;
import dev.kairos.mod.config.KairosConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

public final class IrisCompat {

	/**
	 * Set once by init; while false, both polls return false without touching Iris.
	 */
	private static boolean irisPresent = false;
	private static boolean previousShadersActive = false;
	private static boolean currentShadersActive = false;

	private IrisCompat() {}

	public static void init() {
		irisPresent = FabricLoader.getInstance().isModLoaded("iris");
		if (irisPresent) {
			KairosMod.LOGGER.info("Iris detected -- shader compatibility enabled");
		}
	}

	public static boolean isIrisPresent() {
		return irisPresent;
	}

	/**
	 * Polls Iris shader state, logs transitions and shows the first-detection
	 * toast once.
	 */
	public static void tick() {
		// The old reading must be saved before the new poll overwrites it; with these two lines
		// swapped, previous and current would always match and no edge would be seen.
		previousShadersActive = currentShadersActive;
		currentShadersActive = pollShadersActive();

		// Detect transition: shaders just turned on
		if (!previousShadersActive && currentShadersActive) {
			KairosMod.LOGGER.info("Iris shaders activated -- Kairos sky/sun features paused");
			showShaderToastOnce();
		} else if (previousShadersActive && !currentShadersActive) {
			KairosMod.LOGGER.info("Iris shaders deactivated -- Kairos sky/sun features restored");
		}
	}

	public static boolean areShadersActive() {
		return currentShadersActive;
	}

	private static boolean pollShadersActive() {
		if (!irisPresent) return false;
		try {
			// Reflection means there is no compile-time tie to Iris: if the class or either method
			// is missing, or the call throws, the catch reports shaders as off.
			Class<?> irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
			Object instance = irisApiClass.getMethod("getInstance").invoke(null);
			return (Boolean) instance.getClass().getMethod("isShaderPackInUse").invoke(instance);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isRenderingShadowPass() {
		// Skips the reflective call unless the last tick saw a shader pack in use, so it is false
		// whenever shaders were off at that poll.
		if (!irisPresent || !currentShadersActive) return false;
		try {
			Class<?> irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
			Object instance = irisApiClass.getMethod("getInstance").invoke(null);
			return (Boolean) instance.getClass().getMethod("isRenderingShadowPass").invoke(instance);
		} catch (Exception e) {
			return false;
		}
	}

	// Force-enable methods: return true if the feature SHOULD be suppressed.
	// Force-enable overrides let users keep Kairos features active under shaders.
	public static boolean shouldDisableSkyColors() {
		// Example: with shaders on and forceEnableSkyColors false this returns true, so sky
		// colours are suppressed; with shaders off it returns false whatever the override says.
		// The four methods below apply the same rule with their own flag.
		return currentShadersActive && !KairosConfig.foundation().forceEnableSkyColors;
	}

	public static boolean shouldDisableSunRendering() {
		return currentShadersActive && !KairosConfig.foundation().forceEnableSunRendering;
	}

	public static boolean shouldDisableHorizonHaze() {
		return currentShadersActive && !KairosConfig.foundation().forceEnableHorizonHaze;
	}

	public static boolean shouldDisableBlueHour() {
		return currentShadersActive && !KairosConfig.foundation().forceEnableBlueHour;
	}

	public static boolean shouldDisableStars() {
		return currentShadersActive && !KairosConfig.foundation().forceEnableStars;
	}

	/**
	 * Shows a toast notification explaining that Kairos has paused sky and sun
	 * features. Only fires once; the shown flag is persisted in the config.
	 */
	private static void showShaderToastOnce() {
		KairosConfig config = KairosConfig.get();
		if (config.shaderToastShown) {
			return;
		}

		class_310 client = class_310.method_1551();
		// Returning here happens before the flag is set, so a later turn-on edge can still try to
		// show the toast.
		if (client == null) return;

		// The toast call is queued through execute rather than made inside tick.
		client.execute(() -> {
			class_370.method_27024(
				client.method_1566(),
				class_370.class_9037.field_47588,
				class_2561.method_43470("Kairos"),
				class_2561.method_43470("Sky and sun features paused -- shader pack is handling visuals.")
			);
		});

		// The flag is set and saved right away, before the queued toast task has necessarily run.
		config.shaderToastShown = true;
		KairosConfig.save();
		KairosMod.LOGGER.info("Shader detection toast shown (will not repeat)");
	}
}
