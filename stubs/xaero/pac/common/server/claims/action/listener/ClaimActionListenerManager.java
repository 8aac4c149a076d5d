// Stand-in for Open Parties and Claims: the add-ons' claim action listeners, in the order they registered.
package xaero.pac.common.server.claims.action.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import xaero.pac.common.server.claims.action.listener.api.IClaimActionListenerAPI;

public final class ClaimActionListenerManager {
    private final List<IClaimActionListenerAPI> listeners = new CopyOnWriteArrayList<>();

    public void register(IClaimActionListenerAPI listener) {
        listeners.add(listener);
    }

    public List<IClaimActionListenerAPI> getListeners() {
        return listeners;
    }
}
