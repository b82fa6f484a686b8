/*
 * Declares the additions' options as a Forge config spec, built once in the static initializer,
 * and exposes each option as a static value handle that other code and the tests read or set. The
 * spec tree is finished before SPEC is assigned, and register then hands that spec to the mod
 * loading context under its own file name.
 */
package zyad.logicsense;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Options are nested under "additions" in the file, one table per feature, as the Additions tab of
 * the config screen groups them. Every push is matched by a pop before build.
 */
public class AdditionsConfig {
    /**
     * Assigned only after the whole tree is defined, so every handle declared below belongs to
     * this one spec.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLE_ARROW_BREAK_GLASS;
    public static final ForgeConfigSpec.BooleanValue CONSUME_ARROW_ON_GLASS_BREAK;

    /**
     * Squared, so the default 6.0 allows a reach of about 2.45 blocks; the backstab test fails at
     * 3 blocks, where the squared distance is 9.
     */
    public static final ForgeConfigSpec.DoubleValue BACKSTAB_MAX_DISTANCE_SQ;
    /**
     * The minimum of 1.0 keeps a backstab from lowering damage; the default 5.0 turns a 6-point
     * sword hit into 30, as the backstab test checks.
     */
    public static final ForgeConfigSpec.DoubleValue BACKSTAB_DAMAGE_MULTIPLIER;

    public static final ForgeConfigSpec.BooleanValue ENABLE_EXPLOSION_REACTIONS;
    /**
     * At the default 8.0, a power-4 blast is heard 32 blocks away; 0.0 is allowed and gives a
     * reach of zero.
     */
    public static final ForgeConfigSpec.DoubleValue EXPLOSION_SOUND_REACH_MULTIPLIER;

    public static final ForgeConfigSpec.BooleanValue ENABLE_TORCH_GUARD;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Outer table, closed by the last pop before build; each feature table below is pushed and
        // popped inside it, so its keys sit under additions.<feature>.
        builder.push("additions");

        builder.push("arrow_glass");
        ENABLE_ARROW_BREAK_GLASS = builder
                .comment("Whether arrows break glass blocks they hit")
                .define("enableArrowBreakGlass", true);
        CONSUME_ARROW_ON_GLASS_BREAK = builder
                .comment("Whether an arrow that breaks glass is used up")
                .define("consumeArrowOnGlassBreak", true);
        builder.pop();

        builder.push("backstab");
        // Compared against the squared distance between attacker and victim.
        BACKSTAB_MAX_DISTANCE_SQ = builder
                .comment("Maximum distance for a backstab")
                .defineInRange("backstabMaxDistanceSq", 6.0, 0.0, Double.MAX_VALUE);
        BACKSTAB_DAMAGE_MULTIPLIER = builder
                .comment("Damage multiplier of a backstab")
                .defineInRange("backstabDamageMultiplier", 5.0, 1.0, Double.MAX_VALUE);
        builder.pop();

        builder.push("explosion");
        ENABLE_EXPLOSION_REACTIONS = builder
                .comment("Whether mobs react to explosions they hear")
                .define("enableExplosionReactions", true);
        EXPLOSION_SOUND_REACH_MULTIPLIER = builder
                .comment("Explosion power is multiplied by this to give the hearing reach in blocks")
                .defineInRange("explosionSoundReachMultiplier", 8.0, 0.0, Double.MAX_VALUE);
        builder.pop();

        builder.push("torch_guard");
        ENABLE_TORCH_GUARD = builder
                .comment("Whether guards carry a light at night")
                .define("enableTorchGuard", true);
        builder.pop();

        // Closes additions, so no table is left open when build runs.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * COMMON configs are loaded on both client and server, so both sides read these options.
     */
    public static void register() {
        // Writes its own file, logicsense/additions.toml.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "logicsense/additions.toml");
    }
}
