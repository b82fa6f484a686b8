// Stand-in for Minecraft's TamableAnimal: an animal that can be tamed (Wolf, Cat); it only carries the game's class hierarchy.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
}
