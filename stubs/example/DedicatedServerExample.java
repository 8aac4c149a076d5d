// Example that plays the dedicated server's part, on the stand-ins for NeoForge, Minecraft and OPAC:
// it starts Prosperia Claims and has one player claim more chunks than the player can pay for.
package example;

import java.util.UUID;

import com.jallatra.claims.ProsperiaClaims;
import com.jallatra.claims.ProsperiaClaimsConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import xaero.pac.common.claims.action.api.ClaimingAction;
import xaero.pac.common.event.api.v2.OPACServerAddonRegisterEvent;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.ServerClaimsManager;

public final class DedicatedServerExample {
    public static void main(String[] args) throws ReflectiveOperationException {
        ProsperiaClaimsConfig config = ProsperiaClaimsConfig.load();
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(new NameAndId(UUID.randomUUID(), "Steve"));
        ItemStack payment = new ItemStack(
                BuiltInRegistries.ITEM.getValue(Identifier.tryParse(config.costItem())), 2 * config.costAmount());
        player.getInventory().setItem(0, payment);
        server.getPlayerList().placeNewPlayer(player);

        // NeoForge constructs the @Mod class of a dedicated-server mod; OPAC posts its event as the server starts.
        if (ProsperiaClaims.class.getAnnotation(Mod.class).dist() == Dist.DEDICATED_SERVER) {
            ProsperiaClaims.class.getConstructor().newInstance();
        }
        OpenPACServerAPI opac = new OpenPACServerAPI(server);
        NeoForge.EVENT_BUS.post(new OPACServerAddonRegisterEvent(opac));

        ServerClaimsManager claims = opac.getServerClaimsManager();
        Identifier overworld = Identifier.tryParse("minecraft:overworld");
        for (int chunkX = 0; chunkX < 3; chunkX++) {
            boolean claimed = claims.tryClaimAction(player.nameAndId().id(), overworld, chunkX, 0, ClaimingAction.CLAIM);
            System.out.println("chunk " + overworld + " " + chunkX + ",0: " + (claimed ? "claimed" : "refused")
                    + "; " + config.costItem() + " left: " + payment.getCount());
        }
    }
}
