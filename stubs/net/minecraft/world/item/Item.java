// Stand-in for Minecraft: an item type, compared by identity.
package net.minecraft.world.item;

public final class Item {
}
