// Stand-in for Minecraft: a player's inventory slots; an empty slot holds null.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    public int getContainerSize() {
        return items.length;
    }

    /**
     * Null when the slot is empty; Minecraft gives ItemStack.EMPTY.
     */
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public void setChanged() {
        // Nothing watches the stand-in inventory for changes.
    }
}
