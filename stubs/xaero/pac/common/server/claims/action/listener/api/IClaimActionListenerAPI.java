// Stand-in for Open Parties and Claims: an add-on's hook into claim actions.
package xaero.pac.common.server.claims.action.listener.api;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import xaero.pac.common.claims.action.api.ClaimingAction;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverride;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

public interface IClaimActionListenerAPI {
    String getName();

    /** Asked before the action; returns the override handed on to the next listener. */
    ClaimActionPermissionOverride overrideClaimingActionPermission(
            UUID playerId,
            Identifier dimension,
            int chunkX,
            int chunkZ,
            ClaimingAction action,
            IServerClaimsManagerAPI claimsManager,
            ClaimActionPermissionOverride permissionOverrideSoFar,
            MinecraftServer server
    );

    /** Told after the action was written. */
    void handleSuccessfulClaimingAction(
            UUID playerId,
            Identifier dimension,
            int chunkX,
            int chunkZ,
            ClaimingAction action,
            IServerClaimsManagerAPI claimsManager,
            MinecraftServer server
    );
}
