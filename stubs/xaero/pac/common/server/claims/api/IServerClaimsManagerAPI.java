// Stand-in for Open Parties and Claims: the server's chunk claims.
package xaero.pac.common.server.claims.api;

import java.util.UUID;

import net.minecraft.resources.Identifier;

import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;

public interface IServerClaimsManagerAPI {
    /** The chunk's claim, or null when it is unclaimed. */
    IPlayerChunkClaimAPI get(Identifier dimension, int chunkX, int chunkZ);

    void claim(Identifier dimension, UUID playerId, int subConfigIndex, int chunkX, int chunkZ,
            boolean forceload);

    void unclaim(Identifier dimension, int chunkX, int chunkZ);
}
