// Stand-in for Minecraft: the item registry, holding the vanilla items and whatever mods register.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    static {
        ITEM.register(new Identifier("minecraft", "diamond"), Items.DIAMOND);
        ITEM.register(new Identifier("minecraft", "emerald"), Items.EMERALD);
    }

    private BuiltInRegistries() {
    }

    public static final class ItemRegistry {
        private final Map<Identifier, Item> items = new ConcurrentHashMap<>();

        public Item register(Identifier id, Item item) {
            items.put(id, item);
            return item;
        }

        /** The item registered under this id, or null. */
        public Item getValue(Identifier id) {
            // Null for unknown ids; Minecraft's item registry gives air instead.
            return items.get(id);
        }
    }
}
