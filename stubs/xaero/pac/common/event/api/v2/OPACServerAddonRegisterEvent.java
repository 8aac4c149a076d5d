// Stand-in for Open Parties and Claims: posted when the server starts, so that add-ons register with OPAC.
package xaero.pac.common.event.api.v2;

import net.neoforged.bus.api.Event;

import xaero.pac.common.server.api.OpenPACServerAPI;

public final class OPACServerAddonRegisterEvent extends Event {
    private final OpenPACServerAPI context;

    public OPACServerAddonRegisterEvent(OpenPACServerAPI context) {
        this.context = context;
    }

    public OpenPACServerAPI getContext() {
        return context;
    }
}
