/*
 * Builds the YACL settings screen for Kairos from the live config object. Each option binds a
 * getter and setter directly to fields of the sky, nightSky and foundation sections, with
 * instant(true) so edits reach those fields as they are made. The save callback then writes the
 * config out. Preset buttons change the config and rebuild the whole screen so every control
 * reloads its value. The shader compatibility category is added only when Iris is loaded.
 */
package dev.kairos.mod.config;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

public class ConfigScreenFactory {

	/**
	 * parent is handed to generateScreen as the screen's parent and may be null, as the command
	 * passes. Each call reads KairosConfig.get() afresh, so a screen rebuilt after a preset shows
	 * the values that preset just wrote.
	 */
	public static class_437 create(class_437 parent) {
		// The option bindings below all read and write through these three section references held
		// at build time.
		KairosConfig config = KairosConfig.get();
		SkyConfig sky = config.sky;
		FoundationConfig foundation = config.foundation;

		// Titles and most labels are translation keys, while some descriptions are literal English
		// text.
		YetAnotherConfigLib.Builder builder = YetAnotherConfigLib.createBuilder()
			.title(class_2561.method_43471("kairos.config.title"));

		// The sky category holds three groups: presets, general and sun. In each binding the first
		// argument is the default YACL falls back to on reset, for example 80 for sky vividness,
		// 75 for sun glow and 50 for moon glow. Integer options use HideableSliderController over
		// 0 to 100 with interval 5; boolean options use a tick box.
		ConfigCategory.Builder skyCategory = ConfigCategory.createBuilder()
			.name(class_2561.method_43471("kairos.config.category.sky"));

		// Preset group -- three preset buttons
		skyCategory.group(OptionGroup.createBuilder()
			.name(class_2561.method_43471("kairos.config.group.presets"))
			.option(ButtonOption.createBuilder()
				.name(class_2561.method_43471("kairos.config.preset.cinematic"))
				.text(class_2561.method_43471("kairos.config.preset.cinematic"))
				.description(OptionDescription.of(class_2561.method_43470(
					"All features on, maximum vividness. The most dramatic sky.")))
				.action((screen, opt) -> {
					// The preset is applied to the config first, so the rebuilt screen's bindings
					// read the new values. The rebuild is queued with execute rather than done
					// inside the button handler, and passes the same parent so the screen chain is
					// kept.
					config.applyPreset(KairosConfig.Preset.CINEMATIC);
					// method_1551 is looked up again inside and outside the task rather than
					// captured from the enclosing screen.
					class_310.method_1551().execute(() -> {
						// A freshly built screen from create(parent) is handed to method_1507; the
						// current screen's controls would still hold the values from before the
						// preset.
						class_310.method_1551().method_1507(create(parent));
					});
				})
				.build())
			.option(ButtonOption.createBuilder()
				.name(class_2561.method_43471("kairos.config.preset.balanced"))
				.text(class_2561.method_43471("kairos.config.preset.balanced"))
				.description(OptionDescription.of(class_2561.method_43470(
					"All features on, balanced vividness. The default experience.")))
				.action((screen, opt) -> {
					// Same apply-then-rebuild pattern as the cinematic button, using the balanced
					// preset.
					config.applyPreset(KairosConfig.Preset.BALANCED);
					class_310.method_1551().execute(() -> {
						class_310.method_1551().method_1507(create(parent));
					});
				})
				.build())
			.option(ButtonOption.createBuilder()
				.name(class_2561.method_43471("kairos.config.preset.performance"))
				.text(class_2561.method_43471("kairos.config.preset.performance"))
				.description(OptionDescription.of(class_2561.method_43470(
					"Minimal effects for lower-end hardware. Reduced vividness, some features disabled.")))
				.action((screen, opt) -> {
					// Same apply-then-rebuild pattern again, using the performance preset.
					config.applyPreset(KairosConfig.Preset.PERFORMANCE);
					class_310.method_1551().execute(() -> {
						class_310.method_1551().method_1507(create(parent));
					});
				})
				.build())
			.build());

		// General group
		skyCategory.group(OptionGroup.createBuilder()
			.name(class_2561.method_43471("kairos.config.group.general"))

			// Sky Vividness -- above Horizon Haze
			.option(Option.<Integer>createBuilder()
				.name(class_2561.method_43471("kairos.config.sky.vividness"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sky.vividness.description")))
				.binding(80,
					() -> sky.skyVividness,
					v -> sky.skyVividness = v)
				.customController(opt -> new HideableSliderController(opt, 0, 100, 5))
				.instant(true)
				.build())

			// Horizon Haze
			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.sky.horizonHaze"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sky.horizonHaze.description")))
				.binding(true,
					() -> sky.horizonHaze,
					v -> sky.horizonHaze = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.sky.ambientLightTinting"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sky.ambientLightTinting.description")))
				.binding(true,
					() -> sky.ambientLightTinting,
					v -> sky.ambientLightTinting = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.sky.asymmetricSunriseSunset"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sky.asymmetricSunriseSunset.description")))
				.binding(true,
					() -> sky.asymmetricSunriseSunset,
					v -> sky.asymmetricSunriseSunset = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.sky.biomeSkyTints"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sky.biomeSkyTints.description")))
				.binding(true,
					() -> sky.biomeSkyTints,
					v -> sky.biomeSkyTints = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.sky.blueHour"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sky.blueHour.description")))
				.binding(true,
					() -> sky.blueHour,
					v -> sky.blueHour = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.sky.dailyVariation"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sky.dailyVariation.description")))
				.binding(true,
					() -> sky.dailyVariation,
					v -> sky.dailyVariation = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.build());

		// Sun Enhancement group
		skyCategory.group(OptionGroup.createBuilder()
			.name(class_2561.method_43471("kairos.config.group.sun"))

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.sun.enhanced"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sun.enhanced.description")))
				.binding(true,
					() -> sky.enhancedSun,
					v -> sky.enhancedSun = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Integer>createBuilder()
				.name(class_2561.method_43471("kairos.config.sun.glowIntensity"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sun.glowIntensity.description")))
				.binding(75,
					() -> sky.sunGlowIntensity,
					v -> sky.sunGlowIntensity = v)
				.customController(opt -> new HideableSliderController(opt, 0, 100, 5))
				.instant(true)
				.build())

			.option(Option.<Integer>createBuilder()
				.name(class_2561.method_43471("kairos.config.sun.moonGlowIntensity"))
				.description(OptionDescription.of(
					class_2561.method_43471("kairos.config.sun.moonGlowIntensity.description")))
				.binding(50,
					() -> sky.moonGlowIntensity,
					v -> sky.moonGlowIntensity = v)
				.customController(opt -> new HideableSliderController(opt, 0, 100, 5))
				.instant(true)
				.build())

			.build());

		// The sky category is added first, so it comes before the night sky and shader categories
		// in build order.
		builder.category(skyCategory.build());

		// --- Night Sky category ---

		NightSkyConfig nightSky = config.nightSky;
		// The night sky category follows the same instant binding pattern against config.nightSky,
		// split into stars, Milky Way and extras groups.
		ConfigCategory.Builder nightSkyCategory = ConfigCategory.createBuilder()
			.name(class_2561.method_43471("kairos.config.category.nightSky"));

		// Star density defaults to 100, the top of its 0 to 100 slider range, and sits next to the
		// starsEnabled tick box it belongs with.
		nightSkyCategory.group(OptionGroup.createBuilder()
			.name(class_2561.method_43471("kairos.config.group.stars"))

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.nightSky.starsEnabled"))
				.description(OptionDescription.of(class_2561.method_43470(
					"Replace vanilla stars with a dense, twinkling star field.")))
				.binding(true,
					() -> nightSky.starsEnabled,
					v -> nightSky.starsEnabled = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Integer>createBuilder()
				.name(class_2561.method_43471("kairos.config.nightSky.starDensity"))
				.description(OptionDescription.of(class_2561.method_43470(
					"Number of stars in the night sky. Higher values are more dramatic.")))
				.binding(100,
					() -> nightSky.starDensity,
					v -> nightSky.starDensity = v)
				.customController(opt -> new HideableSliderController(opt, 0, 100, 5))
				.instant(true)
				.build())

			.build());

		// Milky Way intensity also defaults to 100 on the same 0 to 100 slider with interval 5.
		nightSkyCategory.group(OptionGroup.createBuilder()
			.name(class_2561.method_43471("kairos.config.group.milkyWay"))

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.nightSky.milkyWayEnabled"))
				.description(OptionDescription.of(class_2561.method_43470(
					"Translucent Milky Way band across the night sky. Varies per night.")))
				.binding(true,
					() -> nightSky.milkyWayEnabled,
					v -> nightSky.milkyWayEnabled = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Integer>createBuilder()
				.name(class_2561.method_43471("kairos.config.nightSky.milkyWayIntensity"))
				.description(OptionDescription.of(class_2561.method_43470(
					"Brightness of the Milky Way band.")))
				.binding(100,
					() -> nightSky.milkyWayIntensity,
					v -> nightSky.milkyWayIntensity = v)
				.customController(opt -> new HideableSliderController(opt, 0, 100, 5))
				.instant(true)
				.build())

			.build());

		// Both extras options are plain tick boxes defaulting to true, with literal English
		// descriptions rather than translation keys.
		nightSkyCategory.group(OptionGroup.createBuilder()
			.name(class_2561.method_43471("kairos.config.group.extras"))

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.nightSky.shootingStars"))
				.description(OptionDescription.of(class_2561.method_43470(
					"Occasional shooting stars streak across clear night skies.")))
				.binding(true,
					() -> nightSky.shootingStarsEnabled,
					v -> nightSky.shootingStarsEnabled = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.option(Option.<Boolean>createBuilder()
				.name(class_2561.method_43471("kairos.config.nightSky.enhancedMoon"))
				.description(OptionDescription.of(class_2561.method_43470(
					"Enhanced moon with phase-accurate texture.")))
				.binding(true,
					() -> nightSky.enhancedMoonTexture,
					v -> nightSky.enhancedMoonTexture = v)
				.controller(TickBoxControllerBuilder::create)
				.instant(true)
				.build())

			.build());

		// Added unconditionally, unlike the shader category that follows.
		builder.category(nightSkyCategory.build());

		// Shader Compatibility category -- only when Iris is present
		if (FabricLoader.getInstance().isModLoaded("iris")) {
			// The Iris check uses FabricLoader directly rather than IrisCompat, so this category
			// appears whenever Iris is loaded, whether or not a shader pack is in use. Its five
			// tick boxes default to false and write the foundation force-enable flags that
			// IrisCompat's shouldDisable methods read. The stars option carries a literal
			// description, while the other four use translation keys.
			builder.category(ConfigCategory.createBuilder()
				.name(class_2561.method_43471("kairos.config.category.shadercompat"))
				.group(OptionGroup.createBuilder()
					.name(class_2561.method_43471("kairos.config.category.shadercompat"))
					.option(LabelOption.create(
						class_2561.method_43471("kairos.config.shadercompat.info")))

					.option(Option.<Boolean>createBuilder()
						.name(class_2561.method_43471(
							"kairos.config.shadercompat.forceEnable.skyColors"))
						.description(OptionDescription.of(
							class_2561.method_43471(
								"kairos.config.shadercompat.forceEnable.skyColors.description")))
						.binding(false,
							() -> foundation.forceEnableSkyColors,
							v -> foundation.forceEnableSkyColors = v)
						.controller(TickBoxControllerBuilder::create)
						.instant(true)
						.build())

					.option(Option.<Boolean>createBuilder()
						.name(class_2561.method_43471(
							"kairos.config.shadercompat.forceEnable.sunRendering"))
						.description(OptionDescription.of(
							class_2561.method_43471(
								"kairos.config.shadercompat.forceEnable.sunRendering.description")))
						.binding(false,
							() -> foundation.forceEnableSunRendering,
							v -> foundation.forceEnableSunRendering = v)
						.controller(TickBoxControllerBuilder::create)
						.instant(true)
						.build())

					.option(Option.<Boolean>createBuilder()
						.name(class_2561.method_43471(
							"kairos.config.shadercompat.forceEnable.horizonHaze"))
						.description(OptionDescription.of(
							class_2561.method_43471(
								"kairos.config.shadercompat.forceEnable.horizonHaze.description")))
						.binding(false,
							() -> foundation.forceEnableHorizonHaze,
							v -> foundation.forceEnableHorizonHaze = v)
						.controller(TickBoxControllerBuilder::create)
						.instant(true)
						.build())

					.option(Option.<Boolean>createBuilder()
						.name(class_2561.method_43471(
							"kairos.config.shadercompat.forceEnable.blueHour"))
						.description(OptionDescription.of(
							class_2561.method_43471(
								"kairos.config.shadercompat.forceEnable.blueHour.description")))
						.binding(false,
							() -> foundation.forceEnableBlueHour,
							v -> foundation.forceEnableBlueHour = v)
						.controller(TickBoxControllerBuilder::create)
						.instant(true)
						.build())

					.option(Option.<Boolean>createBuilder()
						.name(class_2561.method_43471(
							"kairos.config.shadercompat.forceEnable.stars"))
						.description(OptionDescription.of(class_2561.method_43470(
							"Show Kairos star field even when shader packs are active.")))
						.binding(false,
							() -> foundation.forceEnableStars,
							v -> foundation.forceEnableStars = v)
						.controller(TickBoxControllerBuilder::create)
						.instant(true)
						.build())

					.build())
				.build());
		}

		// Because instant options have already written into the config fields, this save callback
		// only has to write the current config out.
		builder.save(KairosConfig::save);

		// create only returns the screen; callers must pass it on themselves, as the preset
		// buttons and the command do through method_1507.
		return builder.build().generateScreen(parent);
	}
}
