// Stand-in for Minecraft's IronGolem: the iron golem (an AbstractGolem, neither Animal nor Enemy); a NeutralMob.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem implements NeutralMob {
    @Nullable private UUID angerTarget;
    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }
    @Override @Nullable public UUID getPersistentAngerTarget() { return angerTarget; }
    @Override public void setPersistentAngerTarget(@Nullable UUID target) { angerTarget = target; }
}
