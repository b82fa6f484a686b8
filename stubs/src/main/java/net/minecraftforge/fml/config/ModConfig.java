// Stand-in for Forge's ModConfig: one registered config (type, spec, owning mod, file name under config/).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }
    public IConfigSpec<?> getSpec() { return spec; }
    public String getModId() { return modId; }
    public String getFileName() { return fileName; }

    /** Loads the spec from configDir/fileName. */
    public void load(Path configDir) { spec.load(configDir.resolve(fileName)); }
}
