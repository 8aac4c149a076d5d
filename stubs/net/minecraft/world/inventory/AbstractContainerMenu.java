// Stand-in for Minecraft: the menu a player has open. There is no client here to send changes to.
package net.minecraft.world.inventory;

public final class AbstractContainerMenu {
    public void broadcastChanges() {
        // No client is connected to the stand-in server.
    }
}
