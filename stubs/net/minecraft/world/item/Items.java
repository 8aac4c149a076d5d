// Stand-in for Minecraft: the vanilla items the mod and its tests use.
package net.minecraft.world.item;

public final class Items {
    public static final Item DIAMOND = new Item();
    public static final Item EMERALD = new Item();

    private Items() {
    }
}
