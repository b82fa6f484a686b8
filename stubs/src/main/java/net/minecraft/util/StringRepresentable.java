// Stand-in for Minecraft's StringRepresentable: marker for values with a serialized name (Direction).
package net.minecraft.util;

public interface StringRepresentable {
}
