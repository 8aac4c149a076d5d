/*
 * Mod entry point on the dedicated server only. It loads the config once during class
 * initialization, builds a single payment listener from it, and registers that listener with Open
 * Parties and Claims when the addon registration event arrives.
 */
package com.jallatra.claims;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import xaero.pac.common.event.api.v2.OPACServerAddonRegisterEvent;

/**
 * Dedicated-server entry point for Prosperia Claims.
 */
@Mod(value = ProsperiaClaims.MOD_ID, dist = Dist.DEDICATED_SERVER)
public final class ProsperiaClaims {
    public static final String MOD_ID = "prosperia_claims";

    static final System.Logger LOGGER = System.getLogger("Prosperia Claims");

    /**
     * Static initialization runs before the constructor, so the config is ready for both the
     * listener and the startup log.
     */
    private static final ProsperiaClaimsConfig CONFIG = ProsperiaClaimsConfig.load();
    private static final PaidClaimListener CLAIM_LISTENER = new PaidClaimListener(CONFIG);

    public ProsperiaClaims() {
        // Registering this instance lets the @SubscribeEvent method below receive the addon
        // registration event.
        NeoForge.EVENT_BUS.register(this);
        LOGGER.log(
                System.Logger.Level.INFO,
                "Loaded. New OPAC claims cost {0}x {1}. enabled={2}, adminBypass={3}, creativeBypass={4}",
                CONFIG.costAmount(),
                CONFIG.costItem(),
                CONFIG.enabled(),
                CONFIG.adminBypass(),
                CONFIG.creativeBypass()
        );
    }

    @SubscribeEvent
    public void onOpacAddonRegister(OPACServerAddonRegisterEvent event) {
        // The same listener instance is registered each time this event fires.
        event.getContext().getClaimActionListenerManagerAPI().register(CLAIM_LISTENER);
        LOGGER.log(System.Logger.Level.INFO, "Registered paid-claim listener with Open Parties and Claims.");
    }
}
