// Stand-in for Open Parties and Claims: keeps the claims per dimension and chunk, and runs claim actions.
package xaero.pac.common.server.claims;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import xaero.pac.common.claims.action.api.ClaimingAction;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.claims.action.listener.ClaimActionListenerManager;
import xaero.pac.common.server.claims.action.listener.api.IClaimActionListenerAPI;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverride;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverrideType;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public final class ServerClaimsManager implements IServerClaimsManagerAPI {
    private final MinecraftServer server;
    private final ClaimActionListenerManager listenerManager;
    private final Map<ChunkPosition, PlayerChunkClaim> claims = new ConcurrentHashMap<>();

    public ServerClaimsManager(MinecraftServer server, ClaimActionListenerManager listenerManager) {
        this.server = server;
        this.listenerManager = listenerManager;
    }

    @Override
    public IPlayerChunkClaimAPI get(Identifier dimension, int chunkX, int chunkZ) {
        return claims.get(new ChunkPosition(dimension, chunkX, chunkZ));
    }

    @Override
    public void claim(Identifier dimension, UUID playerId, int subConfigIndex, int chunkX, int chunkZ,
            boolean forceload) {
        claims.put(new ChunkPosition(dimension, chunkX, chunkZ), new PlayerChunkClaim(playerId, subConfigIndex, forceload));
    }

    @Override
    public void unclaim(Identifier dimension, int chunkX, int chunkZ) {
        claims.remove(new ChunkPosition(dimension, chunkX, chunkZ));
    }

    /**
     * A player's claim or unclaim: every listener may forbid or interrupt it; if none does, it is written
     * (a new claim with the main sub-config, not forceloaded) and every listener is told. Returns whether it happened.
     */
    public boolean tryClaimAction(UUID playerId, Identifier dimension, int chunkX, int chunkZ, ClaimingAction action) {
        ClaimActionPermissionOverride override =
                new ClaimActionPermissionOverride(ClaimActionPermissionOverrideType.NONE, null);
        for (IClaimActionListenerAPI listener : listenerManager.getListeners()) {
            override = listener.overrideClaimingActionPermission(
                    playerId, dimension, chunkX, chunkZ, action, this, override, server);
            if (override.getType() == ClaimActionPermissionOverrideType.FORBID
                    || override.getType() == ClaimActionPermissionOverrideType.INTERRUPT) {
                return false;
            }
        }

        // OPAC refuses a claim beyond the player's claim limit or on a chunk another player holds.
        // This writes any claim no listener stopped, replacing an earlier owner's claim outright.
        if (action == ClaimingAction.CLAIM) {
            claim(dimension, playerId, -1, chunkX, chunkZ, false);
        } else {
            unclaim(dimension, chunkX, chunkZ);
        }
        for (IClaimActionListenerAPI listener : listenerManager.getListeners()) {
            listener.handleSuccessfulClaimingAction(playerId, dimension, chunkX, chunkZ, action, this, server);
        }
        return true;
    }

    private record ChunkPosition(Identifier dimension, int x, int z) {
    }

    private record PlayerChunkClaim(UUID getPlayerId, int getSubConfigIndex, boolean isForceloadable)
            implements IPlayerChunkClaimAPI {
    }
}
