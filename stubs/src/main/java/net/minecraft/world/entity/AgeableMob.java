// Stand-in for Minecraft's AgeableMob: the common base of animals and villagers; it only carries the game's class hierarchy.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }
}
