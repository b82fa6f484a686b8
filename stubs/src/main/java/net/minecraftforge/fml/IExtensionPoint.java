// Stand-in for Forge's IExtensionPoint: marker type of records a mod registers as extension points.
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {}
