package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Stand-in for the game's client (MinecraftClient). Making one starts the game: the loader calls
 * the mods' client entrypoints, as Fabric does while the client is created. Members that the mod
 * does not call have plain names: joinWorld, tick, typeCommand, currentScreen.
 */
public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public final class_757 field_1773 = new class_757();

    private final class_9779 tickCounter = new class_9779();
    private final class_276 framebuffer = new class_276();
    private final class_374 toastManager = new class_374();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private class_437 screen;

    public class_310() {
        instance = this;
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    /** Queues a task; the next client tick runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
    }

    public class_437 currentScreen() {
        return screen;
    }

    /** Enters a world as a player; client commands are registered anew on a fresh dispatcher. */
    public void joinWorld(class_638 world, class_746 player) {
        field_1687 = world;
        field_1724 = player;
        commands = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157() {});
    }

    /** One client tick: the queued tasks, the world's clock, then the END_CLIENT_TICK listeners. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
        if (field_1687 != null) field_1687.time++;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Runs a command typed in the chat, without its slash. */
    public int typeCommand(String command) throws CommandSyntaxException {
        return commands.execute(command, new FabricClientCommandSource() {});
    }
}
