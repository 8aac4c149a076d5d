// Stand-in for Open Parties and Claims: a listener's verdict on a claim action, with a message for the player.
package xaero.pac.common.server.claims.action.listener.override.api;

public record ClaimActionPermissionOverride(ClaimActionPermissionOverrideType type, String message) {
    public ClaimActionPermissionOverrideType getType() {
        return type;
    }
}
