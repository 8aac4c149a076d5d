// Stand-in for Open Parties and Claims: the server-side API handed to add-ons.
package xaero.pac.common.server.api;

import net.minecraft.server.MinecraftServer;

import xaero.pac.common.server.claims.ServerClaimsManager;
import xaero.pac.common.server.claims.action.listener.ClaimActionListenerManager;

public final class OpenPACServerAPI {
    private final ClaimActionListenerManager claimActionListenerManager = new ClaimActionListenerManager();
    private final ServerClaimsManager serverClaimsManager;

    /**
     * Each call builds a separate instance, whereas OPAC hands out one per server through
     * OpenPACServerAPI.get.
     */
    public OpenPACServerAPI(MinecraftServer server) {
        this.serverClaimsManager = new ServerClaimsManager(server, claimActionListenerManager);
    }

    public ClaimActionListenerManager getClaimActionListenerManagerAPI() {
        return claimActionListenerManager;
    }

    public ServerClaimsManager getServerClaimsManager() {
        return serverClaimsManager;
    }
}
