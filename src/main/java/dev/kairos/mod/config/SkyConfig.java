/*
 * Sky settings, stored under the sky key of the config file. Presets set every field except
 * moonGlowIntensity, which keeps its value when a preset is applied.
 */
package dev.kairos.mod.config;

public class SkyConfig {
    public boolean enabled = true;
    public int skyVividness = 100;
    public boolean horizonHaze = true;
    public boolean ambientLightTinting = true;
    public boolean asymmetricSunriseSunset = true;
    public boolean biomeSkyTints = true;
    public boolean blueHour = true;
    public boolean dailyVariation = true;
    public boolean enhancedSun = true;
    public int sunGlowIntensity = 75;
    public int moonGlowIntensity = 50;
}
