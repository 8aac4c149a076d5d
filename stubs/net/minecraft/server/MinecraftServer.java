// Stand-in for Minecraft: the dedicated server, reduced to its list of online players.
package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

public final class MinecraftServer {
    private final PlayerList playerList = new PlayerList();

    public PlayerList getPlayerList() {
        return playerList;
    }
}
