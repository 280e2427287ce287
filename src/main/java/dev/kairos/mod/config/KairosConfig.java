/*
 * Holds the mod's settings as one shared instance that is read from and written to kairos.json in
 * the loader's config directory as pretty-printed JSON through Gson. load replaces the shared
 * instance from disk, or with fresh defaults that it then writes back, and save writes whatever
 * the shared instance holds. The static accessors hand out the live section objects, so changes
 * made through them or through applyPreset only reach disk when save is called afterwards.
 */
package dev.kairos.mod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import dev.kairos.mod.KairosMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class KairosConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("kairos.json");
    /**
     * Starts as defaults so get and the section accessors return usable values even before load
     * runs; load and save both act on whichever object is here at the time.
     */
    private static KairosConfig INSTANCE = new KairosConfig();

    public SkyConfig sky = new SkyConfig();
    public NightSkyConfig nightSky = new NightSkyConfig();
    public FoundationConfig foundation = new FoundationConfig();
    /**
     * Saved along with the other settings, so a value set and saved here persists across restarts.
     */
    public boolean shaderToastShown = false;

    public static void load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                // Gson fills a default-constructed object, so keys missing from the file keep
                // their field defaults; an empty file parses to null.
                KairosConfig loaded = GSON.fromJson(json, KairosConfig.class);
                if (loaded != null) {
                    INSTANCE = loaded;
                    KairosMod.LOGGER.info("Kairos config loaded from {}", CONFIG_PATH);
                    return;
                }
            } catch (IOException | JsonSyntaxException e) {
                KairosMod.LOGGER.warn("Failed to load Kairos config, using defaults: {}", e.getMessage());
            }
        }
        // Reached when the file is absent, empty or unreadable: defaults replace the shared
        // instance and overwrite the file, so a file that failed to parse is replaced.
        INSTANCE = new KairosConfig();
        save();
        KairosMod.LOGGER.info("Kairos config created with defaults at {}", CONFIG_PATH);
    }

    public static void save() {
        try {
            // The config directory is created first so the write works on a fresh install; an
            // IOException is only logged, and the settings in memory stay as they were.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            KairosMod.LOGGER.error("Failed to save Kairos config: {}", e.getMessage());
        }
    }

    public static KairosConfig get() {
        return INSTANCE;
    }

    public static SkyConfig sky() {
        return INSTANCE.sky;
    }

    public static NightSkyConfig nightSky() {
        return INSTANCE.nightSky;
    }

    public static FoundationConfig foundation() {
        return INSTANCE.foundation;
    }

    /**
     * Overwrites only the sky and night sky fields listed in each case, and foundation,
     * shaderToastShown and sky.moonGlowIntensity keep their values. Nothing is saved here, so call
     * it on the object from get and then call save for the change to persist.
     */
    public void applyPreset(Preset preset) {
        switch (preset) {
            case CINEMATIC -> {
                sky.enabled = true;
                sky.skyVividness = 100;
                sky.horizonHaze = true;
                sky.ambientLightTinting = true;
                sky.asymmetricSunriseSunset = true;
                sky.biomeSkyTints = true;
                sky.blueHour = true;
                sky.dailyVariation = true;
                sky.enhancedSun = true;
                sky.sunGlowIntensity = 100;

                nightSky.starsEnabled = true;
                nightSky.starDensity = 100;
                nightSky.milkyWayEnabled = true;
                nightSky.milkyWayIntensity = 100;
                nightSky.shootingStarsEnabled = true;
                nightSky.enhancedMoonTexture = true;
            }
            case BALANCED -> {
                sky.enabled = true;
                sky.skyVividness = 80;
                sky.horizonHaze = true;
                sky.ambientLightTinting = true;
                sky.asymmetricSunriseSunset = true;
                sky.biomeSkyTints = true;
                sky.blueHour = true;
                sky.dailyVariation = true;
                sky.enhancedSun = true;
                sky.sunGlowIntensity = 75;

                nightSky.starsEnabled = true;
                nightSky.starDensity = 75;
                nightSky.milkyWayEnabled = true;
                nightSky.milkyWayIntensity = 75;
                nightSky.shootingStarsEnabled = true;
                nightSky.enhancedMoonTexture = true;
            }
            case PERFORMANCE -> {
                sky.enabled = true;
                sky.skyVividness = 40;
                sky.horizonHaze = true;
                sky.ambientLightTinting = false;
                sky.asymmetricSunriseSunset = true;
                sky.biomeSkyTints = true;
                sky.blueHour = true;
                sky.dailyVariation = false;
                sky.enhancedSun = true;
                sky.sunGlowIntensity = 40;

                nightSky.starsEnabled = true;
                nightSky.starDensity = 50;
                nightSky.milkyWayEnabled = false;
                nightSky.milkyWayIntensity = 50;
                nightSky.shootingStarsEnabled = false;
                nightSky.enhancedMoonTexture = true;
            }
        }
    }

    public enum Preset {
        CINEMATIC, BALANCED, PERFORMANCE
    }
}
