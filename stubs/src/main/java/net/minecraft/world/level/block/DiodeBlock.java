// Stand-in for Minecraft's DiodeBlock: base of redstone repeaters and comparators.
package net.minecraft.world.level.block;

public abstract class DiodeBlock extends HorizontalDirectionalBlock {
}
