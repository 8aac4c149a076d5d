// Stand-in for Open Parties and Claims: NONE lets the action go on; FORBID and INTERRUPT stop it.
package xaero.pac.common.server.claims.action.listener.override.api;

public enum ClaimActionPermissionOverrideType {
    NONE,
    FORBID,
    INTERRUPT
}
