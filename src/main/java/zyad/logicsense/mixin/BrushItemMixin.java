/*
 * Runs before every BrushItem.useOn call. When a corpse tracked by BrainHandler sits at the
 * clicked block, the block beside the clicked face or the block above, it ends the use at once
 * with SUCCESS, so the item's own code never runs. On the branch where level.f_46443_ is false, it
 * also deletes that corpse's entries from the per-dimension corpse and blood-marker maps, emits a
 * sound and charges the held stack; the other branch only reports SUCCESS. With no corpse found,
 * the callback is left alone and the brush behaves normally.
 */
package zyad.logicsense.mixin;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import zyad.logicsense.BrainHandler;

@Mixin(BrushItem.class)
public class BrushItemMixin {

    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    public void logicsense$instantCleanBloodPriority(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // A use with no player falls straight through to the normal brush logic.
        if (player == null) return;
        BlockPos clickedPos = context.m_8083_();
        Direction face = context.m_43719_();
        BlockPos relativePos = clickedPos.m_121945_(face);
        BlockPos abovePos = clickedPos.m_7494_();
        if (!level.f_46443_) {
            // Look for a corpse at the clicked block, the adjacent block, then the block above
            BrainHandler.CorpseData corpse = BrainHandler.getCorpseAt(level, clickedPos);
            if (corpse == null) corpse = BrainHandler.getCorpseAt(level, relativePos);
            if (corpse == null) corpse = BrainHandler.getCorpseAt(level, abovePos);
            if (corpse != null) {
                Map<BlockPos, BrainHandler.CorpseData> visualMap = BrainHandler.CORPSES_BY_DIMENSION.get(level.m_46472_());
                if (visualMap != null) {
                    // Both maps are keyed by corpse.pos rather than the position that matched, so
                    // the entry goes whichever of the three lookups found it; a dimension with no
                    // map yet is skipped.
                    visualMap.remove(corpse.pos);
                }
                Map<BlockPos, BrainHandler.BloodMarker> bloodMap = BrainHandler.BLOOD_MARKERS_BY_DIMENSION.get(level.m_46472_());
                if (bloodMap != null) {
                    bloodMap.remove(corpse.pos);
                }
                level.m_5594_(null, corpse.pos, SoundEvents.f_271452_, SoundSource.PLAYERS, 1.0F, 1.0F);
                context.m_43722_().m_41622_(1, player, (p) -> p.m_21190_(context.m_43724_()));
                // Setting a return value cancels useOn, so vanilla brushing never starts for this
                // click.
                cir.setReturnValue(InteractionResult.SUCCESS);
            }
        } else {
            BrainHandler.CorpseData corpse = BrainHandler.getCorpseAt(level, clickedPos);
            if (corpse == null) corpse = BrainHandler.getCorpseAt(level, relativePos);
            if (corpse == null) corpse = BrainHandler.getCorpseAt(level, abovePos);
            if (corpse != null) {
                // Only the result is set on this branch; both maps are left untouched.
                cir.setReturnValue(InteractionResult.SUCCESS);
            }
        }
    }
}
