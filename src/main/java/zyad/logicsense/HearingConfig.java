/*
 * Builds the hearing system's COMMON config spec once, in the static initializer, and registers it
 * under logicsense/hearing.toml. Keys sit under a hearing table split into toggles, radii, lazy,
 * shelter and environmental sub-tables, each opened with push and closed with pop. Other code
 * reads the public value handles; each handle is bound to its key and range when it is defined.
 * defineInRange clamps out-of-range file values to the stated bounds.
 */
package zyad.logicsense;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class HearingConfig {

    /**
     * Assigned last in the static block, after every value has been defined, and passed to Forge
     * by register().
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * The setting's text calls this a master switch, but honoring it is up to the code that reads
     * these values.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEARING_SYSTEM;

    public static final ForgeConfigSpec.BooleanValue ENABLE_FOOTSTEP_HEARING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PLAYER_RUN_HEARING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PLAYER_BLOCK_BREAK_HEARING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_PLAYER_BLOCK_INTERACT_HEARING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_FALL_HEARING;

    public static final ForgeConfigSpec.BooleanValue ENABLE_LAZY_HEARING;

    /**
     * Radii are in blocks and limited to 0 to 128 by defineInRange.
     */
    public static final ForgeConfigSpec.DoubleValue FOOTSTEP_RADIUS;
    public static final ForgeConfigSpec.DoubleValue SPRINTING_RADIUS;
    public static final ForgeConfigSpec.DoubleValue SWIMMING_NORMAL_RADIUS;
    public static final ForgeConfigSpec.DoubleValue SWIMMING_SPRINT_RADIUS;
    public static final ForgeConfigSpec.DoubleValue BLOCK_BREAK_RADIUS;
    public static final ForgeConfigSpec.DoubleValue BLOCK_INTERACT_RADIUS;
    public static final ForgeConfigSpec.DoubleValue PROJECTILE_RADIUS;
    /**
     * Per the setting texts, the fall radius grows with distance and is capped. With the defaults,
     * a 10-block fall gives 15 + 10 × 0.7 = 22, and a 30-block fall gives 36, which the cap brings
     * down to 32.
     */
    public static final ForgeConfigSpec.DoubleValue FALL_BASE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue FALL_RADIUS_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue FALL_RADIUS_MAX_CAP;

    /**
     * The born chance is a probability from 0 to 1.
     */
    public static final ForgeConfigSpec.DoubleValue LAZY_BORN_CHANCE;
    /**
     * The threshold counts projectile impacts, from 1 to 100, before a mob turns temporarily lazy.
     */
    public static final ForgeConfigSpec.IntValue LAZY_PROJECTILE_THRESHOLD;
    /**
     * Measured in ticks. The default of 6000 is 300 seconds at the standard 20 ticks per second,
     * and the upper bound is Integer.MAX_VALUE.
     */
    public static final ForgeConfigSpec.IntValue LAZY_TEMP_DURATION;

    /**
     * Both shelter ranges are in blocks and limited to 0 to 128.
     */
    public static final ForgeConfigSpec.DoubleValue SHELTER_GOLEM_SEARCH_RANGE;
    public static final ForgeConfigSpec.DoubleValue SHELTER_BED_SEARCH_RANGE;

    /**
     * Measured in ticks, with a default of 600 (30 seconds at 20 ticks per second).
     */
    public static final ForgeConfigSpec.IntValue SHELTER_HOUSE_IGNORE_DURATION;

    /**
     * Each reduction is described as subtracted from 1.0. The defaults give a 0.6 multiplier in
     * rain and 0.7 near fluids, and the 0 to 1 range keeps the result between 0 and 1.
     */
    public static final ForgeConfigSpec.DoubleValue MASKING_RAIN_REDUCTION;
    public static final ForgeConfigSpec.DoubleValue MASKING_FLUID_REDUCTION;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push has a matching pop. An unbalanced pair would nest the later keys in the wrong
        // table and change their paths in the file.
        builder.push("hearing");

        builder.push("toggles");

        ENABLE_HEARING_SYSTEM = builder
                .comment("Master switch to enable/disable all hearing mechanics")
                .define("enableHearingSystem", true);

        ENABLE_FOOTSTEP_HEARING = builder
                .comment("Mobs hear footstep sounds of other mobs")
                .define("enableFootstepHearing", true);

        ENABLE_PLAYER_RUN_HEARING = builder
                .comment("Player sprinting creates noise")
                .define("enablePlayerRunHearing", true);

        ENABLE_PLAYER_BLOCK_BREAK_HEARING = builder
                .comment("Block breaking creates noise")
                .define("enablePlayerBlockBreakHearing", true);

        ENABLE_PLAYER_BLOCK_INTERACT_HEARING = builder
                .comment("Block interactions (doors, buttons...) create noise")
                .define("enablePlayerBlockInteractHearing", true);

        ENABLE_FALL_HEARING = builder
                .comment("Falling creates noise")
                .define("enableFallHearing", true);

        ENABLE_LAZY_HEARING = builder
                .comment("Some mobs are lazy and only glance toward sounds")
                .define("enableLazyHearing", true);

        builder.pop();

        builder.push("radii");

        FOOTSTEP_RADIUS = builder
                .comment("Radius (blocks) for hearing footstep sounds")
                .defineInRange("footstepRadius", 10.0, 0.0, 128.0);

        SPRINTING_RADIUS = builder
                .comment("Radius for player sprinting (ignored on wool)")
                .defineInRange("sprintingRadius", 20.0, 0.0, 128.0);

        SWIMMING_NORMAL_RADIUS = builder
                .comment("Radius for normal swimming sound")
                .defineInRange("swimmingNormalRadius", 10.0, 0.0, 128.0);

        SWIMMING_SPRINT_RADIUS = builder
                .comment("Radius for sprint-swimming sound")
                .defineInRange("swimmingSprintRadius", 16.0, 0.0, 128.0);

        BLOCK_BREAK_RADIUS = builder
                .comment("Radius for block breaking sound")
                .defineInRange("blockBreakRadius", 15.0, 0.0, 128.0);

        BLOCK_INTERACT_RADIUS = builder
                .comment("Radius for block interaction sound")
                .defineInRange("blockInteractRadius", 6.0, 0.0, 128.0);

        PROJECTILE_RADIUS = builder
                .comment("Radius for projectile impact sound")
                .defineInRange("projectileRadius", 12.0, 0.0, 128.0);

        FALL_BASE_RADIUS = builder
                .comment("Base radius for fall sound (increases with distance)")
                .defineInRange("fallBaseRadius", 15.0, 0.0, 128.0);

        FALL_RADIUS_MULTIPLIER = builder
                .comment("Extra radius per block fallen (distance * multiplier)")
                .defineInRange("fallRadiusMultiplier", 0.7, 0.0, 10.0);

        FALL_RADIUS_MAX_CAP = builder
                .comment("Maximum fall sound radius")
                .defineInRange("fallRadiusMaxCap", 32.0, 0.0, 128.0);

        builder.pop();

        builder.push("lazy");

        LAZY_BORN_CHANCE = builder
                .comment("Chance (0.0 - 1.0) for a mob to be born lazy")
                .defineInRange("lazyBornChance", 0.5, 0.0, 1.0);

        LAZY_PROJECTILE_THRESHOLD = builder
                .comment("Number of projectile impacts before mob becomes temporarily lazy")
                .defineInRange("lazyProjectileThreshold", 4, 1, 100);

        LAZY_TEMP_DURATION = builder
                .comment("Duration (ticks) of temporary lazy state")
                .defineInRange("lazyTempDuration", 6000, 0, Integer.MAX_VALUE);

        builder.pop();

        builder.push("shelter");

        SHELTER_GOLEM_SEARCH_RANGE = builder
                .comment("Search range for Iron Golems/Guards as shelter")
                .defineInRange("shelterGolemSearchRange", 20.0, 0.0, 128.0);

        SHELTER_BED_SEARCH_RANGE = builder
                .comment("Search range for beds as shelter")
                .defineInRange("shelterBedSearchRange", 15.0, 0.0, 128.0);

        SHELTER_HOUSE_IGNORE_DURATION = builder
                .comment("Duration (ticks) to ignore a house if danger is near it")
                .defineInRange("shelterHouseIgnoreDuration", 600, 0, Integer.MAX_VALUE);

        builder.pop();

        builder.push("environmental");

        MASKING_RAIN_REDUCTION = builder
                .comment("Multiplier reduction when it's raining (subtracted from 1.0)")
                .defineInRange("maskingRainReduction", 0.4, 0.0, 1.0);

        MASKING_FLUID_REDUCTION = builder
                .comment("Multiplier reduction when near fluids (subtracted from 1.0)")
                .defineInRange("maskingFluidReduction", 0.3, 0.0, 1.0);

        builder.pop();

        builder.pop(); // Pop "hearing" section

        SPEC = builder.build();
    }

    /**
     * Registers the spec as COMMON with an explicit file name, so Forge uses
     * logicsense/hearing.toml instead of its default per-mod file name. Call this once during mod
     * loading.
     */
    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "logicsense/hearing.toml");
    }
}
