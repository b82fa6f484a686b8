// Stand-in for Forge's ModConfig: one registered config (its spec and file name under config/).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public class ModConfig {
    public enum Type { COMMON }

    private final IConfigSpec<?> spec;
    private final String fileName;

    public ModConfig(IConfigSpec<?> spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    /** Loads the spec from configDir/fileName. */
    public void load(Path configDir) { spec.load(configDir.resolve(fileName)); }
}
