/*
 * Night sky settings, stored under the nightSky key of the config file; every preset overwrites
 * all of these fields.
 */
package dev.kairos.mod.config;

public class NightSkyConfig {
    public boolean starsEnabled = true;
    public int starDensity = 100;
    public boolean milkyWayEnabled = true;
    public int milkyWayIntensity = 100;
    public boolean shootingStarsEnabled = true;
    public boolean enhancedMoonTexture = true;
}
