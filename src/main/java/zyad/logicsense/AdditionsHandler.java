/*
 * Applies two gameplay tweaks through Forge event handlers. When an arrow hits a block whose
 * registry path contains "glass", the block is destroyed with the drop flag off and, if
 * configured, the arrow is discarded. When a player's own melee hit on a mob passes canBackstab,
 * the damage is scaled by the configured multiplier. canBackstab requires a sword, axe or trident
 * in the main hand, the configured squared distance unless the player is in creative, and a
 * position outside the victim's forward view.
 */
package zyad.logicsense;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class AdditionsHandler {

    // ── Arrow shatters glass ────────────────────────────────────────────────

    @SubscribeEvent
    public void onArrowHitGlass(ProjectileImpactEvent event) {
        if (!AdditionsConfig.ENABLE_ARROW_BREAK_GLASS.get()) return;

        Projectile projectile = event.getProjectile();
        if (!(projectile instanceof AbstractArrow arrow)) return;
        // Entity hits and misses end here, so the cast to BlockHitResult below is only reached for
        // block hits.
        if (event.getRayTraceResult().m_6662_() != HitResult.Type.BLOCK) return;

        BlockHitResult hit = (BlockHitResult) event.getRayTraceResult();
        BlockPos pos = hit.m_82425_();
        BlockState state = projectile.m_9236_().m_8055_(pos);

        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // This matches a substring of the path only, so any block id containing "glass" counts,
        // including panes and stained variants; a block with no registry key is skipped.
        boolean isGlass = blockId != null && blockId.m_135815_().contains("glass");
        if (!isGlass) return;

        projectile.m_9236_().m_46961_(pos, false);
        if (AdditionsConfig.CONSUME_ARROW_ON_GLASS_BREAK.get()) {
            arrow.m_146870_();
        }
    }

    // ── Backstab multiplier ─────────────────────────────────────────────────

    @SubscribeEvent
    public void onBackstab(LivingHurtEvent event) {
        Entity attacker = event.getSource().m_7639_();
        Entity direct = event.getSource().m_7640_();

        // only direct melee — not projectiles or mob attackers
        if (!(attacker instanceof Player player)) return;
        // For ranged hits the direct entity is the projectile, so comparing it with the player
        // keeps only hand-delivered blows.
        if (direct != player) return;

        if (canBackstab(player, event.getEntity())) {
            event.setAmount(event.getAmount() * AdditionsConfig.BACKSTAB_DAMAGE_MULTIPLIER.get().floatValue());
        }
    }

    public static boolean canBackstab(Player player, Entity target) {
        if (!(target instanceof Mob victim)) return false;

        Item weapon = player.m_21205_().m_41720_();
        // allow swords, axes, and tridents
        if (!(weapon instanceof SwordItem) &&
                !(weapon instanceof AxeItem) &&
                !(weapon instanceof TridentItem)) return false;
        // distance check — never for creative players
        if (!player.m_7500_() && player.m_20280_(victim) > AdditionsConfig.BACKSTAB_MAX_DISTANCE_SQ.get()) return false;

        // The look vector keeps its pitch, while toPlayer is flattened to the horizontal plane and
        // normalized. A dot product below 0.25 means the player stands more than about 75.5
        // degrees off the victim's facing. Directly behind gives -1 (backstab), directly in front
        // gives 1 (no backstab), and exactly to the side gives 0 (backstab).
        Vec3 victimLook = victim.m_20252_(1.0F).m_82541_();
        Vec3 toPlayer = player.m_20182_().m_82546_(victim.m_20182_())
                .m_82542_(1.0, 0.0, 1.0).m_82541_();

        double dot = victimLook.m_82526_(toPlayer);
        return dot < 0.25;
    }
}
