package dev.kairos.mod.config;

/**
 * Shader compatibility config section.
 * Controls force-enable overrides for Kairos features under shader packs.
 */
public class FoundationConfig {

	// Force-enable overrides (default: off = auto-disable under shaders)
	public boolean forceEnableSkyColors = false;
	/**
	 * Like the field above, each flag feeds the matching IrisCompat.shouldDisable check. True
	 * keeps that feature running while a shader pack is active.
	 */
	public boolean forceEnableSunRendering = false;
	public boolean forceEnableHorizonHaze = false;
	public boolean forceEnableBlueHour = false;
	public boolean forceEnableStars = false;
}
