// Stand-in for Forge's IConfigSpec: a config specification that can be bound to its file.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Binds the spec to this file: reads it, corrects it, writes it back when needed. */
    void load(Path file);
}
