// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: base of blocks attached to a face (buttons, levers).
package net.minecraft.world.level.block;

public abstract class FaceAttachedHorizontalDirectionalBlock extends HorizontalDirectionalBlock {
}
