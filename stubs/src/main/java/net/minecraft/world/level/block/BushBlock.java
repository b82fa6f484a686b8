// Stand-in for Minecraft's BushBlock: base of small plants.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
}
