// Stand-in for Open Parties and Claims: a chunk's claim.
package xaero.pac.common.claims.player.api;

import java.util.UUID;

public interface IPlayerChunkClaimAPI {
    UUID getPlayerId();

    int getSubConfigIndex();

    boolean isForceloadable();
}
