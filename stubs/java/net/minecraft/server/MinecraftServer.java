// Stand-in for Minecraft's MinecraftServer (host): the overworld, the player list, the commands,
// the work queued for the next tick, and the console's output.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> queued = new ArrayDeque<>();
    /** Stand-in: every line printed to the console, chat lines to players included. */
    public final List<String> consoleLines = Collections.synchronizedList(new ArrayList<>());

    public ServerLevel m_129783_() { return overworld; }
    public PlayerList m_6846_() { return playerList; }
    public Commands getCommands() { return commands; }

    /** Runs the task at the next tick, on the server thread. */
    public void execute(Runnable task) {
        queued.add(task);
    }

    /** Stand-in: one tick: game time moves on, the queued work runs, then the tick events for START and END. */
    public void tickServer() {
        overworld.tickTime();
        Runnable task;
        while ((task = queued.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Stand-in: prints a line of the console's output and keeps it. */
    public void print(String line) {
        consoleLines.add(line);
        System.out.println(line);
    }

    /** Stand-in: a message to the console as a command source. */
    public void consoleMessage(Component message) {
        print("[console] " + message.getString());
    }
}
