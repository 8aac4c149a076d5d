/*
 * Exercises PaidClaimListener end to end through OPAC's claim flow. Each test makes fresh
 * OpenPACServerAPI instances on one server and one player, and registers the listener in one of
 * two ways: through the add-on event with the default config (startOpac), or directly with a
 * chosen config (opacWith). It then calls tryClaimAction and checks the verdict, the chunk's owner
 * and the counts of the stacks it handed out. give returns the very stack it puts in a slot, so a
 * test reads what the listener took straight from that stack. The mod is constructed once, before
 * any test posts the add-on event.
 */
package com.jallatra.claims;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xaero.pac.common.claims.action.api.ClaimingAction;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.event.api.v2.OPACServerAddonRegisterEvent;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.action.listener.api.IClaimActionListenerAPI;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverride;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

final class PaidClaimListenerTest {
    /**
     * Every claim in these tests is in this dimension at chunkZ 0, so a chunk is named by its x
     * alone.
     */
    private static final Identifier OVERWORLD = Identifier.tryParse("minecraft:overworld");

    /**
     * JUnit builds a new test object for each test, so each test gets its own server and player.
     * Every OpenPACServerAPI a test makes shares that server, so operator status and online
     * players carry over within a test.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ServerPlayer player = new ServerPlayer(new NameAndId(UUID.randomUUID(), "Alex"));

    @BeforeAll
    static void constructMod() {
        // Static and run once for the class, ahead of every startOpac.
        new ProsperiaClaims();
    }

    @BeforeEach
    void joinPlayer() {
        // Only players placed here are online. The offline player in
        // claimIsForbiddenWhenPaymentIsNotPossible is never placed, and its claim is expected to
        // fail even though it holds 5 diamonds.
        server.getPlayerList().placeNewPlayer(player);
    }

    @Test
    void startRegistersThePaymentListenerWithOpac() {
        // Exactly one listener with this name shows that the event path registers the mod once.
        assertEquals(List.of("Prosperia Claims Payment"), startOpac().getClaimActionListenerManagerAPI()
                .getListeners().stream().map(IClaimActionListenerAPI::getName).toList());
    }

    @Test
    void paidClaimTakesTheCostAcrossStacksAndLeavesOtherItems() {
        ItemStack first = give(0, Items.DIAMOND, 2);
        ItemStack emeralds = give(1, Items.EMERALD, 5);
        ItemStack second = give(7, Items.DIAMOND, 2);
        OpenPACServerAPI opac = opacWith(costing("minecraft:diamond", 3));

        // The cost is 3, with 2 diamonds in slot 0 and 2 in slot 7. The expected counts 0 and 1
        // mean slot 0 is emptied first and the third diamond comes from slot 7, while the 5
        // emeralds in slot 1 are untouched.
        assertTrue(claim(opac, player, 0));
        assertEquals(player.nameAndId().id(), owner(opac, 0));
        assertEquals(List.of(0, 5, 1), List.of(first.getCount(), emeralds.getCount(), second.getCount()));
    }

    @Test
    void claimIsForbiddenWhenPaymentIsNotPossible() {
        ItemStack diamonds = give(0, Items.DIAMOND, 2);
        ServerPlayer offline = new ServerPlayer(new NameAndId(UUID.randomUUID(), "Away"));
        offline.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 5));

        // The default cost of one diamond is affordable, so only the player's being offline can
        // account for the refusal.
        assertFalse(claim(startOpac(), offline, 0));
        for (String costItem : List.of("diamond", "minecraft:nothing")) {
            // Both must be refused: "diamond" has no namespace, and "minecraft:nothing" names no
            // registered item.
            assertFalse(claim(opacWith(costing(costItem, 1)), player, 0), costItem);
        }
        OpenPACServerAPI opac = opacWith(costing("minecraft:diamond", 3));
        // The cost is 3 against 2 diamonds. The chunk must stay unclaimed and the stack must stay
        // at 2, so nothing may be taken when payment falls short.
        assertFalse(claim(opac, player, 0));
        assertNull(owner(opac, 0));
        assertEquals(2, diamonds.getCount());
    }

    @Test
    void bypassedPlayersClaimFreeUnlessTheBypassIsOff() {
        OpenPACServerAPI opac = startOpac();
        player.setCreative(true);
        // The default config has both bypasses on, and the inventory is empty, so creative alone
        // and then op alone must each claim for free.
        assertTrue(claim(opac, player, 0));
        assertEquals(player.nameAndId().id(), owner(opac, 0));

        player.setCreative(false);
        // Ops are matched by NameAndId, a record, so an equal id and name count as the same
        // player.
        server.getPlayerList().op(player.nameAndId());
        assertTrue(claim(opac, player, 1));
        assertEquals(player.nameAndId().id(), owner(opac, 1));

        player.setCreative(true);
        ItemStack diamonds = give(0, Items.DIAMOND, 1);
        // With both bypasses off, the same creative player must pay, and its one diamond goes to
        // 0.
        assertTrue(claim(opacWith(new ProsperiaClaimsConfig(true, true, "minecraft:diamond", 1, false, false)),
                player, 2));
        assertEquals(0, diamonds.getCount());
    }

    @Test
    void ownedChunksUnclaimsAndDisabledChargingCostNothing() {
        ItemStack diamonds = give(0, Items.DIAMOND, 1);
        OpenPACServerAPI opac = startOpac();
        assertTrue(claim(opac, player, 0));
        assertEquals(0, diamonds.getCount());
        // The player now has 0 diamonds, so this second claim of a chunk it already owns must cost
        // nothing. Were it charged, it would be refused.
        assertTrue(claim(opac, player, 0));
        assertEquals(player.nameAndId().id(), owner(opac, 0));
        // Unclaiming also passes through the listener and must succeed with an empty inventory.
        assertTrue(opac.getServerClaimsManager()
                .tryClaimAction(player.nameAndId().id(), OVERWORLD, 0, 0, ClaimingAction.UNCLAIM));
        assertNull(owner(opac, 0));

        // First enabled off, then chargeClaims off: either one alone lets a player with 0 diamonds
        // claim chunk 1.
        for (ProsperiaClaimsConfig config : List.of(
                new ProsperiaClaimsConfig(false, true, "minecraft:diamond", 1, false, false),
                new ProsperiaClaimsConfig(true, false, "minecraft:diamond", 1, false, false))) {
            opac = opacWith(config);
            assertTrue(claim(opac, player, 1), config.toString());
            assertEquals(player.nameAndId().id(), owner(opac, 1));
        }
    }

    @Test
    void claimIsRolledBackWhenThePaymentIsGoneAtSettlement() {
        OpenPACServerAPI opac = new OpenPACServerAPI(server);
        // Registered before the mod's listener, so it spends a diamond before the mod settles the claim.
        opac.getClaimActionListenerManagerAPI().register(new IClaimActionListenerAPI() {
            @Override
            public String getName() {
                return "spends a diamond";
            }

            @Override
            public ClaimActionPermissionOverride overrideClaimingActionPermission(UUID playerId, Identifier dimension,
                    int chunkX, int chunkZ, ClaimingAction action, IServerClaimsManagerAPI claimsManager,
                    ClaimActionPermissionOverride permissionOverrideSoFar, MinecraftServer server) {
                // Passing on the override it was given leaves the verdict to the listeners after
                // it.
                return permissionOverrideSoFar;
            }

            @Override
            public void handleSuccessfulClaimingAction(UUID playerId, Identifier dimension, int chunkX, int chunkZ,
                    ClaimingAction action, IServerClaimsManagerAPI claimsManager, MinecraftServer server) {
                // Runs after the claim is written and before the mod's own settlement, taking slot
                // 0 from 3 diamonds to 2.
                player.getInventory().getItem(0).shrink(1);
            }
        });
        opac.getClaimActionListenerManagerAPI().register(new PaidClaimListener(costing("minecraft:diamond", 3)));
        UUID earlierOwner = UUID.randomUUID();
        // Chunk 1 starts out owned by another player, with sub-config 2 and forceload on. Undoing
        // the player's claim there must restore that whole earlier claim, not just remove the new
        // one.
        opac.getServerClaimsManager().claim(OVERWORLD, earlierOwner, 2, 1, 0, true);

        ItemStack diamonds = give(0, Items.DIAMOND, 3);
        // Trace: the permission pass sees 3 diamonds for a cost of 3 and allows the claim, so it
        // is written and tryClaimAction returns true. The spending listener then leaves 2, and
        // settlement must undo the claim and charge nothing, so the stack stays at 2.
        assertTrue(claim(opac, player, 0));
        assertNull(owner(opac, 0));
        assertEquals(2, diamonds.getCount());

        // A fresh stack of 3, because the first rollback left slot 0 at 2.
        diamonds = give(0, Items.DIAMOND, 3);
        assertTrue(claim(opac, player, 1));
        IPlayerChunkClaimAPI restored = opac.getServerClaimsManager().get(OVERWORLD, 1, 0);
        assertEquals(List.of(earlierOwner, 2, true),
                List.of(restored.getPlayerId(), restored.getSubConfigIndex(), restored.isForceloadable()));
        assertEquals(2, diamonds.getCount());
    }

    @Test
    void moddedCostItemIsFoundThroughTheRegistryAndCharged() {
        // The coin is known only by its registry id, so the cost item has to be looked up there: 5
        // coins minus a cost of 2 leaves 3.
        Item coin = BuiltInRegistries.ITEM.register(Identifier.tryParse("examplemod:coin"), new Item());
        ItemStack coins = give(0, coin, 5);
        OpenPACServerAPI opac = opacWith(costing("examplemod:coin", 2));

        assertTrue(claim(opac, player, 0));
        assertEquals(player.nameAndId().id(), owner(opac, 0));
        assertEquals(3, coins.getCount());
    }

    /** OPAC as the server starts it: the mod, with the default config, registers through the add-on event. */
    private OpenPACServerAPI startOpac() {
        OpenPACServerAPI opac = new OpenPACServerAPI(server);
        NeoForge.EVENT_BUS.post(new OPACServerAddonRegisterEvent(opac));
        return opac;
    }

    private OpenPACServerAPI opacWith(ProsperiaClaimsConfig config) {
        OpenPACServerAPI opac = new OpenPACServerAPI(server);
        // Only PaidClaimListener is registered, with the given config and without the add-on
        // event.
        opac.getClaimActionListenerManagerAPI().register(new PaidClaimListener(config));
        return opac;
    }

    private static ProsperiaClaimsConfig costing(String costItem, int costAmount) {
        // Enabled and charging with both bypasses on. The test player is neither creative nor op
        // unless a test makes it so, so it pays.
        return new ProsperiaClaimsConfig(true, true, costItem, costAmount, true, true);
    }

    private static boolean claim(OpenPACServerAPI opac, ServerPlayer claimer, int chunkX) {
        return opac.getServerClaimsManager()
                .tryClaimAction(claimer.nameAndId().id(), OVERWORLD, chunkX, 0, ClaimingAction.CLAIM);
    }

    private static UUID owner(OpenPACServerAPI opac, int chunkX) {
        IPlayerChunkClaimAPI claim = opac.getServerClaimsManager().get(OVERWORLD, chunkX, 0);
        // A null owner stands for an unclaimed chunk, which lets tests use assertNull.
        return claim == null ? null : claim.getPlayerId();
    }

    private ItemStack give(int slot, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().setItem(slot, stack);
        return stack;
    }
}
