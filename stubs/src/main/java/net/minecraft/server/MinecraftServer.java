// Plain stand-in for Minecraft 1.20.1 / Forge 47, not the real thing: holds only what natural_nature calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

/** The server's part: its levels and its tick. */
public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    public ServerLevel createLevel(ResourceLocation dimension, long seed) {
        ServerLevel level = new ServerLevel(dimension, seed);
        levels.add(level);
        return level;
    }

    /** Adds one to each level's game time, then posts ServerTickEvent START and END. */
    public void tickServer() {
        levels.forEach(ServerLevel::tickTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Stand-in: the end of the server's run; its levels stop and ServerStoppedEvent is posted. */
    public void stopServer() {
        levels.clear();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
