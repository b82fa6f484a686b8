/*
 * Declares the brain settings as a Forge common config: feature toggles, range and timing values,
 * and corpse tuning nested under values. The static block builds SPEC once, at class load. It
 * pushes named sections, defines each entry with its default and allowed range, and assigns the
 * returned handles to the static fields. register() then hands SPEC to Forge under
 * logicsense/brain.toml, and other code reads current values through each handle's get().
 */
package zyad.logicsense;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class BrainConfig {

    /**
     * SPEC is built only in the static block below; it is the schema that register() installs and
     * that Forge fills from the TOML file.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Unlike the final handles, this field and the five corpse fields below are plain statics, but
     * each is still assigned exactly once in the static block.
     */
    public static ForgeConfigSpec.DoubleValue ATTENUATION_DURATION;

    public static ForgeConfigSpec.DoubleValue CORPSE_SOFT_BLOCK_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue CORPSE_RAIN_MULTIPLIER;
    public static ForgeConfigSpec.BooleanValue ALLOW_CORPSES_IN_FLUID_OR_SNOW;
    public static ForgeConfigSpec.BooleanValue DESTROY_CORPSE_BY_FIRE_AND_LAVA;
    public static ForgeConfigSpec.BooleanValue BRUSH_REMOVES_CORPSES;

    /**
     * These are master switches for whole subsystems; all default to true and are stored under
     * brain.toggles.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_CORPSE_BLOOD_SYSTEM;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ALERT_AND_FEAR_SYSTEM;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PANIC_AND_SHELTER_SYSTEM;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ALERT_SOUNDS;

    // CORE STATS
    public static final ForgeConfigSpec.IntValue CORPSE_LIFETIME;
    public static final ForgeConfigSpec.DoubleValue BLOOD_VISIBILITY_RANGE;
    public static final ForgeConfigSpec.DoubleValue HEARING_RANGE;
    public static final ForgeConfigSpec.DoubleValue WITNESS_RANGE;
    /**
     * Each bound is validated on its own against the range 0 to Integer.MAX_VALUE.
     */
    public static final ForgeConfigSpec.IntValue PANIC_FLEE_DURATION_BASE_MIN;
    public static final ForgeConfigSpec.IntValue PANIC_FLEE_DURATION_BASE_MAX;

    // COMBAT & MEMORY
    public static final ForgeConfigSpec.IntValue ENEMY_MEMORY_TIMEOUT;
    public static final ForgeConfigSpec.DoubleValue FEAR_SPREAD_RADIUS;

    // PATHFINDING TWEAKS
    public static final ForgeConfigSpec.IntValue PATH_COOLDOWN_DEFAULT;
    public static final ForgeConfigSpec.IntValue PATH_COOLDOWN_PURSUIT;

    // SPAM & COOLDOWNS
    public static final ForgeConfigSpec.IntValue ALERT_BROADCAST_COOLDOWN;
    public static final ForgeConfigSpec.IntValue ALERT_SOUND_COOLDOWN;
    public static final ForgeConfigSpec.DoubleValue INVESTIGATION_SPIN_SPEED;

    static {
        // This is a local builder; its push and pop calls decide which TOML table each following
        // define lands in.
        ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

        // Everything below lands in the brain table, so keys read as brain.toggles.* and
        // brain.values.*.
        BUILDER.push("brain");

        // TOGGLES (category under brain)
        BUILDER.push("toggles");
        ENABLE_CORPSE_BLOOD_SYSTEM = BUILDER
                .comment("Enable/disable corpse & blood marker system")
                .define("enableCorpseBloodSystem", true);
        ENABLE_ALERT_AND_FEAR_SYSTEM = BUILDER
                .comment("Enable/disable alert broadcasting & fear spread")
                .define("enableAlertAndFearSystem", true);
        ENABLE_PANIC_AND_SHELTER_SYSTEM = BUILDER
                .comment("Enable/disable panic fleeing & shelter seeking")
                .define("enablePanicAndShelterSystem", true);
        ENABLE_ALERT_SOUNDS = BUILDER
                .comment("If true, alert horn sounds (horns) will play when mobs broadcast alerts.")
                .define("enableAlertSounds", true);
        // Popping toggles returns to brain, so the values section becomes a sibling of toggles
        // rather than being nested inside it.
        BUILDER.pop(); // toggles

        // VALUES (category under brain)
        BUILDER.push("values");

        // The lower bound of 1 rules out a zero or negative lifetime; at the standard 20 ticks per
        // second, the default of 300 ticks is 15 seconds.
        CORPSE_LIFETIME = BUILDER
                .comment("Corpse/blood lifetime in ticks (×2 on soft blocks, ÷3 in rain)")
                .defineInRange("corpseLifetime", 300, 1, Integer.MAX_VALUE);

        BLOOD_VISIBILITY_RANGE = BUILDER
                .comment("Max distance (blocks) to detect blood (before ×0.6 factor)")
                .defineInRange("bloodVisibilityRange", 16.0, 0.0, Double.MAX_VALUE);

        HEARING_RANGE = BUILDER
                .comment("Hearing range for alerts (blocks)")
                .defineInRange("hearingRange", 24.0, 0.0, Double.MAX_VALUE);

        WITNESS_RANGE = BUILDER
                .comment("Range at which mobs witness a death")
                .defineInRange("witnessRange", 24.0, 0.0, Double.MAX_VALUE);

        PANIC_FLEE_DURATION_BASE_MIN = BUILDER
                .comment("Minimum random extra panic ticks (added to 100)")
                .defineInRange("panicFleeDurationBaseMin", 60, 0, Integer.MAX_VALUE);

        PANIC_FLEE_DURATION_BASE_MAX = BUILDER
                .comment("Maximum random extra panic ticks (added to 100)")
                .defineInRange("panicFleeDurationBaseMax", 100, 0, Integer.MAX_VALUE);

        ENEMY_MEMORY_TIMEOUT = BUILDER
                .comment("Ticks before neutral mob forgets enemy UUID")
                .defineInRange("enemyMemoryTimeout", 400, 0, Integer.MAX_VALUE);

        FEAR_SPREAD_RADIUS = BUILDER
                .comment("Radius to spread fear among allies")
                .defineInRange("fearSpreadRadius", 16.0, 0.0, Double.MAX_VALUE);

        PATH_COOLDOWN_DEFAULT = BUILDER
                .comment("Default path recalculation cooldown")
                .defineInRange("pathCooldownDefault", 20, 0, Integer.MAX_VALUE);

        PATH_COOLDOWN_PURSUIT = BUILDER
                .comment("Path cooldown during pursuit")
                .defineInRange("pathCooldownPursuit", 40, 0, Integer.MAX_VALUE);

        ALERT_BROADCAST_COOLDOWN = BUILDER
                .comment("Minimum ticks between broadcasts for the same mob")
                .defineInRange("alertBroadcastCooldown", 10, 0, Integer.MAX_VALUE);

        ALERT_SOUND_COOLDOWN = BUILDER
                .comment("Cooldown between alert sounds")
                .defineInRange("alertSoundCooldown", 60, 0, Integer.MAX_VALUE);

        // This entry is measured in seconds, unlike the tick-based entries above, and is capped at
        // 600 seconds (10 minutes).
        ATTENUATION_DURATION = BUILDER
                .comment("Adrenaline/Alertness Decay Duration (in seconds).\nOnce a mob enters combat, gets hit, or receives an alert, it enters a highly alert state.\nDuring this window, it will instantly target and attack any enemy on sight without any reaction/staring time.\nDefault: 90.0 seconds (1.5 minutes).")
                .defineInRange("attenuationDurationSeconds", 90.0, 0.0, 600.0);

        // The default of 3.6 degrees per tick adds up to 72 degrees per second at 20 ticks per
        // second.
        INVESTIGATION_SPIN_SPEED = BUILDER
                .comment("Spin speed (degrees/tick) during investigation")
                .defineInRange("investigationSpinSpeed", 3.6, 0.0, Double.MAX_VALUE);

        // CORPSE (category under values)
        BUILDER.push("corpse");

        // The five corpse entries sit in brain.values.corpse because values is still pushed when
        // corpse is pushed.
        CORPSE_SOFT_BLOCK_MULTIPLIER = BUILDER
                .comment("Age multiplier when corpse rests on a soft block (wool, hay, carpet...)")
                .defineInRange("corpseSoftBlockMultiplier", 2.0, 0.0, Double.MAX_VALUE);

        // The default 0.333 approximates one third; any non-negative double is accepted.
        CORPSE_RAIN_MULTIPLIER = BUILDER
                .comment("Age multiplier when corpse is exposed to rain and sky (default 0.333, i.e., 1/3)")
                .defineInRange("corpseRainMultiplier", 0.333, 0.0, Double.MAX_VALUE);

        ALLOW_CORPSES_IN_FLUID_OR_SNOW = BUILDER
                .comment("Allow corpses to be placed on water, snow, etc.")
                .define("allowCorpsesInFluidOrSnow", false);

        DESTROY_CORPSE_BY_FIRE_AND_LAVA = BUILDER
                .comment("Destroy corpse immediately if it touches fire or lava")
                .define("destroyCorpseByFireAndLava", true);

        BRUSH_REMOVES_CORPSES = BUILDER
                .comment("Allow removing corpses with a brush")
                .define("brushRemovesCorpses", true);

        // Only corpse is popped here before build() produces the spec from every entry defined so
        // far.
        BUILDER.pop(); // corpse

        // SPEC is assigned last, so it exists only once every handle above has been defined.
        SPEC = BUILDER.build();
    }

    public static void register() {
        // Call this once during mod setup. The COMMON type means the file is used on both client
        // and server, and the path places it in a logicsense subfolder of the config directory.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "logicsense/brain.toml");
    }
}
