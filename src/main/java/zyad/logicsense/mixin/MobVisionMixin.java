/*
 * Replaces LivingEntity.hasLineOfSight with its own ray test. Every call gets a return value set
 * at the method head, so the vanilla check never runs. The ray goes from this entity to the target
 * at each one's m_20188_ height, stops on block collision shapes and ignores fluids. It treats the
 * two blocks singled out in the anonymous ClipContext as having no shape. The target counts as
 * visible only if the ray reaches its end without hitting anything.
 */
package zyad.logicsense.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class MobVisionMixin {

    @Inject(method = "hasLineOfSight", at = @At("HEAD"), cancellable = true)
    private void customLineOfSight(Entity target, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        Level level = self.m_9236_();
        // A target in another level is never in sight, whatever lies between the coordinates.
        if (target.m_9236_() != level) {
            cir.setReturnValue(false);
            return;
        }

        Vec3 start = new Vec3(self.m_20185_(), self.m_20188_(), self.m_20189_());
        Vec3 end = new Vec3(target.m_20185_(), target.m_20188_(), target.m_20189_());

        // Overriding the shape lookup in an anonymous subclass limits the see-through rule to this
        // one query; other clips built from ClipContext are unaffected.
        ClipContext customContext = new ClipContext(
                start,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                self
        ) {
            // The two see-through blocks below do not block sight
            @Override
            public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
                if (state.m_60713_(Blocks.f_50058_) || state.m_60713_(Blocks.f_50185_)) {
                    return Shapes.m_83040_();
                }
                return super.m_45694_(state, level, pos);
            }
        };

        HitResult result = level.m_45547_(customContext);

        // Any block hit along the segment makes the result false.
        boolean canSee = result.m_6662_() == HitResult.Type.MISS;

        cir.setReturnValue(canSee);
    }
}
