// Stand-in for Minecraft's FallingBlock: base of blocks that fall.
package net.minecraft.world.level.block;

public class FallingBlock extends Block {
}
