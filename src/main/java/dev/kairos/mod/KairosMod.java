/*
 * Client entry point that wires up Kairos at startup. It loads the config and records whether the
 * Iris and Sodium mods are loaded. It then creates the single AtmosphereManager, runs it at the
 * end of every client tick, and registers the client command.
 */
package dev.kairos.mod;

import dev.kairos.mod.compat.IrisCompat;
import dev.kairos.mod.compat.SodiumCompat;
import dev.kairos.mod.config.KairosCommand;
import dev.kairos.mod.config.KairosConfig;
import dev.kairos.mod.core.AtmosphereManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KairosMod implements ClientModInitializer {

	public static final Logger LOGGER = LoggerFactory.getLogger("kairos");
	/**
	 * Public and static so other code can reach it; it stays null until onInitializeClient assigns
	 * it, which the tick callback checks before use.
	 */
	public static AtmosphereManager atmosphereManager;

	@Override
	public void onInitializeClient() {
		KairosConfig.load();
		IrisCompat.init();
		SodiumCompat.init();
		atmosphereManager = new AtmosphereManager();

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (atmosphereManager != null) {
				atmosphereManager.tick(client);
			}
		});

		ClientCommandRegistrationCallback.EVENT.register(KairosCommand::register);

		LOGGER.info("Kairos initialized");
	}
}
