// Stand-in for Minecraft: the server's online players and operators.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerList {
    private final Map<UUID, ServerPlayer> players = new ConcurrentHashMap<>();
    private final Set<NameAndId> operators = ConcurrentHashMap.newKeySet();

    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.nameAndId().id(), player);
    }

    /** The online player with this id, or null. */
    public ServerPlayer getPlayer(UUID playerId) {
        return players.get(playerId);
    }

    public void op(NameAndId player) {
        operators.add(player);
    }

    public boolean isOp(NameAndId player) {
        return operators.contains(player);
    }
}
