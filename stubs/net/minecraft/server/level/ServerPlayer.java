// Stand-in for Minecraft: a player on the server, with a game mode and an inventory.
package net.minecraft.server.level;

import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class ServerPlayer {
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    private final NameAndId nameAndId;
    private final Inventory inventory = new Inventory();
    private boolean creative;

    public ServerPlayer(NameAndId nameAndId) {
        this.nameAndId = nameAndId;
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return creative;
    }

    /**
     * A bare flag here, whereas Minecraft derives creative from the player's game mode.
     */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }
}
