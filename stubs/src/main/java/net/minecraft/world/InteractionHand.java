// Stand-in for Minecraft's InteractionHand: the hand an item is used with (only the main hand here).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
