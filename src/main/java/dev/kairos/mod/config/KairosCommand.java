/*
 * Registers the client-side command "kairos config", which builds the settings screen with no
 * parent and queues it through execute for method_1507.
 */
package dev.kairos.mod.config;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;
import net.minecraft.class_7157;

public class KairosCommand {

	public static void register(
			CommandDispatcher<FabricClientCommandSource> dispatcher,
			class_7157 registryAccess) {

		dispatcher.register(ClientCommandManager.literal("kairos")
			.then(ClientCommandManager.literal("config")
				.executes(context -> {
					class_310 client = class_310.method_1551();
					// Open the screen as a deferred client task rather than inside the command.
					client.execute(() -> client.method_1507(ConfigScreenFactory.create(null)));
					// Returning 1 reports a single success to Brigadier; the screen is handled
					// afterwards, once the queued task runs.
					return 1;
				})
			)
		);
	}
}
