// Stand-in for Minecraft's FlyingMob: the base of flying mobs (Ghast, Phantom); it only carries the game's class hierarchy.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) { super(type, level); }
}
