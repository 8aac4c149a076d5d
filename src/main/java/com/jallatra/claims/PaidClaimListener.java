/*
 * Charges an item cost for each new chunk claim in two steps that share the pendingPayments map.
 * The permission precheck leaves any earlier FORBID or INTERRUPT untouched. Otherwise it checks
 * that the player is online, not bypassed, not already the owner, and holding enough of the cost
 * item, and then stores a timestamped reservation with a snapshot of any previous claim. The
 * success callback takes that reservation out of the map, counts the items again and removes them.
 * If any step fails, it restores the snapshot or unclaims the chunk. Players, inventories, stacks
 * and items are reached by reflection on public method and field names.
 */
package com.jallatra.claims;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import xaero.pac.common.claims.action.api.ClaimingAction;
import xaero.pac.common.claims.player.api.IPlayerChunkClaimAPI;
import xaero.pac.common.server.claims.action.listener.api.IClaimActionListenerAPI;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverride;
import xaero.pac.common.server.claims.action.listener.override.api.ClaimActionPermissionOverrideType;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

/**
 * Listener for OPAC's claim actions that charges an item cost for new claims.
 *
 * <p>The permission precheck verifies that the player can pay and reserves the payment; the
 * post-success callback removes the items, or rolls the claim back if payment is no longer possible.
 */
final class PaidClaimListener implements IClaimActionListenerAPI {
    /**
     * 30,000,000,000 ns is thirty seconds. Reservations older than this are swept by the periodic
     * cleanup. At settlement they cause a rollback instead of payment.
     */
    private static final long PAYMENT_RESERVATION_TTL_NANOS = 30_000_000_000L;
    /**
     * Must stay a power of two, because the cleanup test masks the counter with CLEANUP_INTERVAL -
     * 1; with 128 the sweep runs when the counter reaches 128, 256, 384 and so on.
     */
    private static final int CLEANUP_INTERVAL = 128;

    private final ProsperiaClaimsConfig config;
    /**
     * Written by the precheck and drained by settlement and the sweep. The concurrent map lets
     * removeIf run alongside put and remove. A repeat precheck for the same key replaces the
     * earlier reservation and its timestamp.
     */
    private final ConcurrentMap<ClaimKey, PendingPayment> pendingPayments = new ConcurrentHashMap<>();
    /**
     * Incremented only for prechecks that pass shouldCharge, so uncharged actions never advance
     * the cleanup cadence.
     */
    private final AtomicInteger permissionChecks = new AtomicInteger();

    PaidClaimListener(ProsperiaClaimsConfig config) {
        this.config = Objects.requireNonNull(config, "config");
    }

    @Override
    public String getName() {
        return "Prosperia Claims Payment";
    }

    @Override
    public ClaimActionPermissionOverride overrideClaimingActionPermission(
            UUID playerId,
            Identifier dimension,
            int chunkX,
            int chunkZ,
            ClaimingAction action,
            IServerClaimsManagerAPI claimsManager,
            ClaimActionPermissionOverride permissionOverrideSoFar,
            MinecraftServer server
    ) {
        // Returning early here stores no reservation, so settlement finds nothing to charge for
        // this attempt.
        if (!shouldCharge(action)) {
            return permissionOverrideSoFar;
        }

        ClaimKey key = new ClaimKey(playerId, dimension, chunkX, chunkZ);

        try {
            cleanupExpiredReservationsOccasionally();

            // An earlier listener's FORBID or INTERRUPT is passed on unchanged and no reservation
            // is stored.
            ClaimActionPermissionOverrideType overrideType = permissionOverrideSoFar.getType();
            if (overrideType == ClaimActionPermissionOverrideType.FORBID
                    || overrideType == ClaimActionPermissionOverrideType.INTERRUPT) {
                return permissionOverrideSoFar;
            }

            // Each early exit below first removes any earlier reservation under this key, so a
            // leftover entry cannot be settled against a denied or free attempt.
            Object player = getOnlinePlayer(server, playerId);
            if (player == null) {
                pendingPayments.remove(key);
                return forbid(playerId, dimension, chunkX, chunkZ, "claiming player is offline");
            }

            if (isBypassedSafely(player, server)) {
                pendingPayments.remove(key);
                return permissionOverrideSoFar;
            }

            // claimsManager.get returns null for an unclaimed chunk; a claim by another player
            // falls through and is charged.
            IPlayerChunkClaimAPI currentClaim = claimsManager.get(dimension, chunkX, chunkZ);
            if (currentClaim != null && playerId.equals(currentClaim.getPlayerId())) {
                // The chunk is already owned by this player, so nothing is charged or reserved.
                pendingPayments.remove(key);
                return permissionOverrideSoFar;
            }

            Object paymentItem = resolveCostItem();
            if (paymentItem == null) {
                pendingPayments.remove(key);
                return forbid(playerId, dimension, chunkX, chunkZ,
                        "configured cost item could not be resolved: " + config.costItem());
            }

            // The count only shows the player can pay right now; nothing is taken until
            // settlement, which counts again.
            int available = countItemInInventory(player, paymentItem);
            if (available < config.costAmount()) {
                pendingPayments.remove(key);
                return forbid(playerId, dimension, chunkX, chunkZ,
                        "needs " + config.costAmount() + "x " + config.costItem() + ", has " + available);
            }

            // Only another player's claim, or null, can reach this point. Rollback uses the
            // snapshot to hand the chunk back, and uses null to unclaim it.
            ClaimSnapshot previousClaim = currentClaim == null ? null : ClaimSnapshot.of(currentClaim);
            // System.nanoTime is used because it is monotonic, which keeps the TTL comparison
            // immune to wall-clock changes.
            pendingPayments.put(key, new PendingPayment(previousClaim, System.nanoTime()));
            return permissionOverrideSoFar;
        } catch (Throwable throwable) {
            // A failed precheck forbids the claim.
            pendingPayments.remove(key);
            // Catching Throwable means even an Error from reflection becomes a logged denial
            // instead of escaping into the claim handling.
            ProsperiaClaims.LOGGER.log(
                    System.Logger.Level.ERROR,
                    "Paid-claim precheck failed safely for {0} at {1} {2},{3}: {4}",
                    playerId,
                    dimension,
                    chunkX,
                    chunkZ,
                    rootCauseText(throwable)
            );
            return forbid(playerId, dimension, chunkX, chunkZ, "internal payment precheck error");
        }
    }

    @Override
    public void handleSuccessfulClaimingAction(
            UUID playerId,
            Identifier dimension,
            int chunkX,
            int chunkZ,
            ClaimingAction action,
            IServerClaimsManagerAPI claimsManager,
            MinecraftServer server
    ) {
        // Only CLAIM settles; a reservation left behind by any other path ages out through the
        // sweep.
        if (action != ClaimingAction.CLAIM) {
            return;
        }

        ClaimKey key = new ClaimKey(playerId, dimension, chunkX, chunkZ);
        // Removing before doing any work means a second success callback for the same key finds
        // null and cannot charge twice.
        PendingPayment pendingPayment = pendingPayments.remove(key);
        if (pendingPayment == null) {
            return;
        }

        try {
            // Example: reserved at time t and settled at t + 31 s gives 31,000,000,000 >
            // 30,000,000,000, so the claim is rolled back and no items are taken.
            if (System.nanoTime() - pendingPayment.createdAtNanos() > PAYMENT_RESERVATION_TTL_NANOS) {
                boolean rolledBack = safeRollbackClaim(claimsManager, dimension, chunkX, chunkZ, pendingPayment.previousClaim());
                ProsperiaClaims.LOGGER.log(
                        System.Logger.Level.WARNING,
                        "Stale paid-claim settlement for {0} at {1} {2},{3}; rollback={4}",
                        playerId,
                        dimension,
                        chunkX,
                        chunkZ,
                        rolledBack
                );
                return;
            }

            // Everything checked in the precheck is checked again here, because the player, config
            // or inventory may have changed in between.
            Object player = getOnlinePlayer(server, playerId);
            if (player == null) {
                boolean rolledBack = safeRollbackClaim(claimsManager, dimension, chunkX, chunkZ, pendingPayment.previousClaim());
                ProsperiaClaims.LOGGER.log(
                        System.Logger.Level.WARNING,
                        "Player disappeared before paid-claim settlement for {0} at {1} {2},{3}; rollback={4}",
                        playerId,
                        dimension,
                        chunkX,
                        chunkZ,
                        rolledBack
                );
                return;
            }

            Object paymentItem = resolveCostItem();
            if (paymentItem == null) {
                boolean rolledBack = safeRollbackClaim(claimsManager, dimension, chunkX, chunkZ, pendingPayment.previousClaim());
                ProsperiaClaims.LOGGER.log(
                        System.Logger.Level.ERROR,
                        "Cost item vanished during settlement for {0} at {1} {2},{3}; rollback={4}",
                        playerId,
                        dimension,
                        chunkX,
                        chunkZ,
                        rolledBack
                );
                return;
            }

            // Counting before removing avoids a partial removal in the usual shortfall case.
            int available = countItemInInventory(player, paymentItem);
            if (available < config.costAmount()) {
                boolean rolledBack = safeRollbackClaim(claimsManager, dimension, chunkX, chunkZ, pendingPayment.previousClaim());
                ProsperiaClaims.LOGGER.log(
                        System.Logger.Level.WARNING,
                        "Payment no longer available for {0} at {1} {2},{3}; needed={4}, available={5}, rollback={6}",
                        playerId,
                        dimension,
                        chunkX,
                        chunkZ,
                        config.costAmount(),
                        available,
                        rolledBack
                );
                return;
            }

            // The claim is kept only if exactly costAmount items were taken; any other count rolls
            // the claim back.
            int removed = removeItemFromInventory(player, paymentItem, config.costAmount());
            if (removed != config.costAmount()) {
                boolean rolledBack = safeRollbackClaim(claimsManager, dimension, chunkX, chunkZ, pendingPayment.previousClaim());
                ProsperiaClaims.LOGGER.log(
                        System.Logger.Level.ERROR,
                        "Payment mismatch for {0} at {1} {2},{3}: expected={4}, removed={5}, rollback={6}",
                        playerId,
                        dimension,
                        chunkX,
                        chunkZ,
                        config.costAmount(),
                        removed,
                        rolledBack
                );
                return;
            }

            // Success is logged only after removal matched, so this line marks a completed
            // purchase.
            ProsperiaClaims.LOGGER.log(
                    System.Logger.Level.INFO,
                    "Claim purchased by {0} at {1} {2},{3} for {4}x {5}",
                    playerId,
                    dimension,
                    chunkX,
                    chunkZ,
                    config.costAmount(),
                    config.costItem()
            );
        } catch (Throwable throwable) {
            // Any failure after the reservation was taken rolls the claim back; the reservation is
            // already out of the map, so it cannot be retried.
            boolean rolledBack = safeRollbackClaim(claimsManager, dimension, chunkX, chunkZ, pendingPayment.previousClaim());
            ProsperiaClaims.LOGGER.log(
                    System.Logger.Level.ERROR,
                    "Paid-claim settlement failed for {0} at {1} {2},{3}; rollback={4}: {5}",
                    playerId,
                    dimension,
                    chunkX,
                    chunkZ,
                    rolledBack,
                    rootCauseText(throwable)
            );
        }
    }

    /**
     * All three must hold: the master switch, the claim-charging switch, and a CLAIM action.
     */
    private boolean shouldCharge(ClaimingAction action) {
        return config.enabled() && config.chargeClaims() && action == ClaimingAction.CLAIM;
    }

    /**
     * Checks Creative mode first, then operator status; each check is skipped when its config flag
     * is off.
     */
    private boolean isBypassedSafely(Object player, Object server) {
        // If a bypass check fails, the player is treated as not bypassed and has to pay.
        if (config.creativeBypass()) {
            try {
                // Only a Boolean.TRUE result counts, so null or any other value leaves the player
                // paying.
                Object result = invokeNoArg(player, "isCreative");
                if (Boolean.TRUE.equals(result)) {
                    return true;
                }
            } catch (Throwable throwable) {
                ProsperiaClaims.LOGGER.log(
                        System.Logger.Level.WARNING,
                        "Could not evaluate Creative bypass; treating player as non-bypassed: {0}",
                        rootCauseText(throwable)
                );
            }
        }

        if (config.adminBypass()) {
            try {
                Object playerList = invokeNoArg(server, "getPlayerList");
                // The player's nameAndId result is passed to the player list's isOp;
                // invokeCompatible picks whichever single-argument isOp overload accepts it.
                Object result = invokeCompatible(playerList, "isOp", invokeNoArg(player, "nameAndId"));
                if (Boolean.TRUE.equals(result)) {
                    return true;
                }
            } catch (Throwable throwable) {
                ProsperiaClaims.LOGGER.log(
                        System.Logger.Level.WARNING,
                        "Could not evaluate operator bypass; treating player as non-bypassed: {0}",
                        rootCauseText(throwable)
                );
            }
        }

        return false;
    }

    /**
     * Calls the player list's getPlayer(UUID); both callers treat a null result as the player
     * being offline.
     */
    private static Object getOnlinePlayer(Object server, UUID playerId) throws ReflectiveOperationException {
        Object playerList = invokeNoArg(server, "getPlayerList");
        return invokeExact(playerList, "getPlayer", new Class<?>[] { UUID.class }, playerId);
    }

    private Object resolveCostItem() throws ReflectiveOperationException {
        String itemId = config.costItem();
        int separator = itemId.indexOf(':');
        // Needs a non-empty namespace and path. "minecraft:diamond" passes, while ":diamond"
        // (separator 0), "diamond" (no colon, -1) and "minecraft:" (colon last) return null. A
        // null result forbids the claim in the precheck and rolls it back at settlement.
        if (separator <= 0 || separator == itemId.length() - 1) {
            return null;
        }

        String namespace = itemId.substring(0, separator);
        String path = itemId.substring(separator + 1);

        // Vanilla ids first try a public static field on Items: "minecraft:diamond" looks up
        // DIAMOND, and slashes become underscores. Only a static, non-null value is used.
        if ("minecraft".equals(namespace)) {
            try {
                Field field = Class.forName("net.minecraft.world.item.Items")
                        .getField(path.toUpperCase(Locale.ROOT).replace('/', '_'));
                if (Modifier.isStatic(field.getModifiers())) {
                    Object value = field.get(null);
                    if (value != null) {
                        return value;
                    }
                }
            } catch (NoSuchFieldException ignored) {
                // No matching Items field; fall back to the registry lookup.
            }
        }

        // Other namespaces, and vanilla ids with no matching field or a null value, go through the
        // registry.
        return resolveThroughBuiltInRegistry(itemId);
    }

    private static Object resolveThroughBuiltInRegistry(String itemId) throws ReflectiveOperationException {
        Class<?> identifierClass = Class.forName("net.minecraft.resources.Identifier");
        // tryParse returns null for a malformed id, which leaves the item unresolved.
        Object identifier = identifierClass.getMethod("tryParse", String.class).invoke(null, itemId);
        if (identifier == null) {
            return null;
        }

        Object registry = Class.forName("net.minecraft.core.registries.BuiltInRegistries")
                .getField("ITEM")
                .get(null);
        if (registry == null) {
            return null;
        }

        // Method names are tried in this order, and the first single-argument method that accepts
        // the identifier and gives a usable result wins. An Optional result is unwrapped and
        // returned at once, so an empty Optional ends the search with null instead of trying the
        // next name.
        for (String methodName : new String[] { "getValue", "getOptional", "get" }) {
            for (Method method : registry.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?> parameterType = method.getParameterTypes()[0];
                if (!parameterType.isInstance(identifier) && !parameterType.isAssignableFrom(identifier.getClass())) {
                    continue;
                }

                Object result = method.invoke(registry, identifier);
                if (result instanceof Optional<?> optional) {
                    return optional.orElse(null);
                }
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    /**
     * Sums getCount over every slot from 0 to getContainerSize - 1 whose stack holds the target
     * item. Items match by identity or equals.
     */
    private static int countItemInInventory(Object player, Object targetItem) throws ReflectiveOperationException {
        Object inventory = invokeNoArg(player, "getInventory");
        int size = ((Number) invokeNoArg(inventory, "getContainerSize")).intValue();
        int count = 0;

        for (int slot = 0; slot < size; slot++) {
            Object stack = invokeExact(inventory, "getItem", new Class<?>[] { int.class }, slot);
            // Empty stacks are skipped before getItem is called, so their item never takes part in
            // the comparison.
            if (stack == null || Boolean.TRUE.equals(invokeNoArg(stack, "isEmpty"))) {
                continue;
            }

            Object stackItem = invokeNoArg(stack, "getItem");
            if (stackItem == targetItem || Objects.equals(stackItem, targetItem)) {
                count += ((Number) invokeNoArg(stack, "getCount")).intValue();
            }
        }

        return count;
    }

    private static int removeItemFromInventory(Object player, Object targetItem, int amount)
            throws ReflectiveOperationException {
        Object inventory = invokeNoArg(player, "getInventory");
        int size = ((Number) invokeNoArg(inventory, "getContainerSize")).intValue();
        int remaining = amount;

        // The loop stops once remaining reaches zero. Example: amount 10 with stacks of 4 and 64
        // shrinks the first by 4 (remaining 6), then the second by 6 (remaining 0).
        for (int slot = 0; slot < size && remaining > 0; slot++) {
            Object stack = invokeExact(inventory, "getItem", new Class<?>[] { int.class }, slot);
            if (stack == null || Boolean.TRUE.equals(invokeNoArg(stack, "isEmpty"))) {
                continue;
            }

            Object stackItem = invokeNoArg(stack, "getItem");
            if (stackItem == targetItem || Objects.equals(stackItem, targetItem)) {
                int removedFromStack = Math.min(remaining, ((Number) invokeNoArg(stack, "getCount")).intValue());
                invokeExact(stack, "shrink", new Class<?>[] { int.class }, removedFromStack);
                remaining -= removedFromStack;
            }
        }

        // setChanged marks the inventory as modified, and the broadcast then pushes the new
        // contents to the player's open menu.
        invokeNoArg(inventory, "setChanged");
        tryBroadcastInventory(player);
        // Returns how many were actually taken, which is less than amount if the slots ran out
        // first.
        return amount - remaining;
    }

    /**
     * Reads the player's public containerMenu field and calls broadcastChanges on it. A missing
     * field, a null menu or any exception is simply skipped.
     */
    private static void tryBroadcastInventory(Object player) {
        try {
            Field menuField = findPublicField(player.getClass(), "containerMenu");
            if (menuField == null) {
                return;
            }

            Object menu = menuField.get(player);
            if (menu != null) {
                invokeNoArg(menu, "broadcastChanges");
            }
        } catch (Throwable ignored) {
            // Broadcasting the menu changes is best effort; the items are already removed.
        }
    }

    /**
     * getField finds public fields only, including inherited ones, and a missing field yields null
     * instead of an exception.
     */
    private static Field findPublicField(Class<?> type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
        return invokeExact(target, methodName, new Class<?>[0]);
    }

    /**
     * getMethod matches public methods, including inherited ones, with exactly these parameter
     * types. Exceptions thrown by the called method are unwrapped so that callers see the real
     * cause.
     */
    private static Object invokeExact(
            Object target,
            String methodName,
            Class<?>[] parameterTypes,
            Object... args
    ) throws ReflectiveOperationException {
        Objects.requireNonNull(target, "target for " + methodName);
        Method method = target.getClass().getMethod(methodName, parameterTypes);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException invocationTargetException) {
            rethrowInvocationCause(invocationTargetException);
            // rethrowInvocationCause always throws, so this null is never returned.
            return null;
        }
    }

    /**
     * Calls the first public single-argument method named methodName whose parameter accepts arg.
     * A null arg matches the first such method found, and the order of getMethods is unspecified.
     * Throws NoSuchMethodException if none fits.
     */
    private static Object invokeCompatible(Object target, String methodName, Object arg)
            throws ReflectiveOperationException {
        Objects.requireNonNull(target, "target for " + methodName);
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != 1) {
                continue;
            }
            Class<?> parameterType = method.getParameterTypes()[0];
            if (arg == null || parameterType.isInstance(arg) || parameterType.isAssignableFrom(arg.getClass())) {
                try {
                    return method.invoke(target, arg);
                } catch (InvocationTargetException invocationTargetException) {
                    rethrowInvocationCause(invocationTargetException);
                    return null;
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName + "(compatible)");
    }

    /**
     * Always throws. Reflective, runtime and Error causes are rethrown as they are, while any
     * other cause is wrapped in a ReflectiveOperationException to fit the declared throws clause.
     */
    private static void rethrowInvocationCause(InvocationTargetException invocationTargetException)
            throws ReflectiveOperationException {
        Throwable cause = invocationTargetException.getCause();
        if (cause instanceof ReflectiveOperationException reflectiveOperationException) {
            throw reflectiveOperationException;
        }
        if (cause instanceof RuntimeException runtimeException) {
            throw runtimeException;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        throw new ReflectiveOperationException(cause);
    }

    private void cleanupExpiredReservationsOccasionally() {
        // Example: after the counter increments to 256, 256 & 127 is 0, so the sweep runs; at 257
        // the result is 1 and the method returns at once.
        if ((permissionChecks.incrementAndGet() & (CLEANUP_INTERVAL - 1)) != 0) {
            return;
        }
        long now = System.nanoTime();
        // Reservations whose success callback never arrives would otherwise stay in the map for
        // good.
        pendingPayments.entrySet().removeIf(entry -> now - entry.getValue().createdAtNanos() > PAYMENT_RESERVATION_TTL_NANOS);
    }

    private static ClaimActionPermissionOverride forbid(
            UUID playerId,
            Identifier dimension,
            int chunkX,
            int chunkZ,
            String reason
    ) {
        // The reason goes only to the server log, at INFO level.
        ProsperiaClaims.LOGGER.log(
                System.Logger.Level.INFO,
                "Claim denied for {0} at {1} {2},{3}: {4}",
                playerId,
                dimension,
                chunkX,
                chunkZ,
                reason
        );
        // The FORBID override is built with null as its second argument.
        return new ClaimActionPermissionOverride(ClaimActionPermissionOverrideType.FORBID, null);
    }

    /**
     * Restores the chunk's previous claim, or unclaims it if it had none. Returns whether this
     * succeeded. The caller never consumes inventory after a rollback.
     */
    private static boolean safeRollbackClaim(
            IServerClaimsManagerAPI claimsManager,
            Identifier dimension,
            int chunkX,
            int chunkZ,
            ClaimSnapshot previousClaim
    ) {
        try {
            // A null snapshot means the chunk was unclaimed before this attempt, so undoing it
            // means unclaiming.
            if (previousClaim == null) {
                claimsManager.unclaim(dimension, chunkX, chunkZ);
            } else {
                // Restore owner, sub-config index and forceload flag.
                claimsManager.claim(
                        dimension,
                        previousClaim.owner(),
                        previousClaim.subConfigIndex(),
                        chunkX,
                        chunkZ,
                        previousClaim.forceloadable()
                );
            }
            return true;
        } catch (Throwable rollbackThrowable) {
            ProsperiaClaims.LOGGER.log(
                    System.Logger.Level.ERROR,
                    "CRITICAL: could not rollback claim at {0} {1},{2}: {3}",
                    dimension,
                    chunkX,
                    chunkZ,
                    rootCauseText(rollbackThrowable)
            );
            // On failure the chunk may keep the new claim unpaid; the false result only feeds the
            // callers' log lines.
            return false;
        }
    }

    /**
     * Follows getCause to the deepest exception and stops if a cause points to itself. Returns
     * that exception's class name and message, and the message may be null.
     */
    private static String rootCauseText(Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause.getClass().getName() + ": " + cause.getMessage();
    }

    /**
     * Record equality over all four components makes each player, dimension and chunk one
     * reservation slot.
     */
    private record ClaimKey(UUID playerId, Identifier dimension, int x, int z) {
    }

    private record PendingPayment(ClaimSnapshot previousClaim, long createdAtNanos) {
    }

    /**
     * Holds only what rollback passes back to claim: owner, sub-config index and forceload flag.
     */
    private record ClaimSnapshot(UUID owner, int subConfigIndex, boolean forceloadable) {
        static ClaimSnapshot of(IPlayerChunkClaimAPI claim) {
            return new ClaimSnapshot(claim.getPlayerId(), claim.getSubConfigIndex(), claim.isForceloadable());
        }
    }
}
