// Stand-in for Minecraft's Enemy: the marker interface of hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {}
