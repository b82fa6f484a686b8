// Stand-in for Minecraft's ChatFormatting: the text colours and styles the mod applies to components.
package net.minecraft;

public enum ChatFormatting { GRAY, RED, GREEN, BOLD }
