/*
 * Builds a Forge common config spec for the smelling behaviour and registers it under the file
 * name logicsense/smelling.toml. The static block fills every public value handle, grouped into
 * smelling.toggles and smelling.values, before SPEC is built. SmellingHandler reads the current
 * settings through each handle's get() call, and register hands SPEC to the mod loading context as
 * a COMMON config.
 */
package zyad.logicsense;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class SmellingConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLE_SMELLING_SYSTEM;
    public static final ForgeConfigSpec.BooleanValue ENABLE_RAIN_EFFECT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_WATER_BLOCKING;

    public static final ForgeConfigSpec.DoubleValue SMELL_RANGE;
    public static final ForgeConfigSpec.DoubleValue SMELL_RANGE_RAIN;
    public static final ForgeConfigSpec.DoubleValue SMELL_MOVEMENT_SPEED;
    public static final ForgeConfigSpec.DoubleValue SMELL_HEALTH_THRESHOLD;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Each push opens a nested section and each pop closes the innermost one, so the three
        // pushes and three pops must stay paired for keys to land under smelling.toggles and
        // smelling.values.
        builder.push("smelling");

        builder.push("toggles");
        ENABLE_SMELLING_SYSTEM = builder
                .comment("Master switch to enable/disable all smelling mechanics")
                .define("enableSmellingSystem", true);
        ENABLE_RAIN_EFFECT = builder
                .comment("Whether rain reduces smell range")
                .define("enableRainEffect", true);
        ENABLE_WATER_BLOCKING = builder
                .comment("Whether targets in water cannot be smelled")
                .define("enableWaterBlocking", true);
        builder.pop();

        builder.push("values");
        SMELL_RANGE = builder
                .comment("Smell range in blocks (normal weather)")
                .defineInRange("smellRange", 24.0, 0.0, 256.0);
        // Nothing here ties this bound to smellRange; SmellingHandler uses it only as an extra
        // distance cap inside the candidate area built from smellRange.
        SMELL_RANGE_RAIN = builder
                .comment("Smell range in blocks (during rain)")
                .defineInRange("smellRangeRain", 12.0, 0.0, 256.0);
        SMELL_MOVEMENT_SPEED = builder
                .comment("Speed multiplier when moving towards a smell")
                .defineInRange("smellMovementSpeed", 1.3, 0.0, 5.0);
        // Read as a fraction of the target's maximum health.
        SMELL_HEALTH_THRESHOLD = builder
                .comment("Target must be below this health fraction (0-1) to be smelled")
                .defineInRange("smellHealthThreshold", 0.5, 0.0, 1.0);
        builder.pop();

        builder.pop();
        SPEC = builder.build();
    }

    public static void register() {
        // The third argument gives the config file a subfolder path instead of the default name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "logicsense/smelling.toml");
    }
}
