/*
 * Declares the mod's vision settings as a Forge config spec and registers it as a common config
 * file. The static initializer defines every entry on one builder, nesting sections with push and
 * pop, and keeps each value handle in a static final field. SPEC is then built from that same
 * builder. Other code reads the settings through these handles, and register() hands SPEC to the
 * mod loading context. SPEC is assigned inside the static block, so it is already built whenever
 * register() runs.
 */
package zyad.logicsense;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class VisionConfig {
    /**
     * Assigned last in the static block, after every value has been defined, so the built spec
     * holds all of the entries below.
     */
    public static final ForgeConfigSpec SPEC;

    // Toggle
    public static final ForgeConfigSpec.BooleanValue ENABLE_PROJECTILE_REACTIONS;

    // Vision / visibility
    public static final ForgeConfigSpec.DoubleValue VISION_FOV_ANGLE;
    public static final ForgeConfigSpec.DoubleValue INVISIBILITY_BASE_FACTOR;
    public static final ForgeConfigSpec.DoubleValue ARMOR_VISIBILITY_BONUS;
    public static final ForgeConfigSpec.DoubleValue SWIMMING_POSE_FACTOR;
    public static final ForgeConfigSpec.DoubleValue CROUCHING_FACTOR;
    public static final ForgeConfigSpec.DoubleValue TALL_PLANTS_FACTOR;
    public static final ForgeConfigSpec.DoubleValue SMALL_PLANTS_FACTOR;
    public static final ForgeConfigSpec.DoubleValue WATER_VISION_FACTOR;
    public static final ForgeConfigSpec.DoubleValue RAIN_FACTOR;

    // Nocturnal / Diurnal
    public static final ForgeConfigSpec.DoubleValue NOCTURNAL_BASE_FACTOR;
    public static final ForgeConfigSpec.DoubleValue NOCTURNAL_LIGHT_FACTOR;
    public static final ForgeConfigSpec.DoubleValue DIURNAL_BASE_FACTOR;
    public static final ForgeConfigSpec.DoubleValue DIURNAL_LIGHT_FACTOR;

    // Projectiles
    public static final ForgeConfigSpec.DoubleValue PROJECTILE_DETECTION_RANGE;

    // Reaction Time
    public static final ForgeConfigSpec.DoubleValue REACTION_PLAYER_CLOSE_DISTANCE;
    public static final ForgeConfigSpec.IntValue REACTION_PLAYER_MAX_TICKS;
    public static final ForgeConfigSpec.DoubleValue REACTION_MOB_CLOSE_DISTANCE;
    public static final ForgeConfigSpec.IntValue REACTION_MOB_FAR_TICKS;
    public static final ForgeConfigSpec.DoubleValue REACTION_MIN_EXPOSURE_DIVISOR;
    public static final ForgeConfigSpec.IntValue REACTION_MAX_TICKS;

    // Suspicion / alertness
    public static final ForgeConfigSpec.DoubleValue SUSPICION_DURATION;
    public static final ForgeConfigSpec.DoubleValue ATTENUATION_DURATION;
    public static final ForgeConfigSpec.IntValue CONFUSED_STARE_DURATION;

    // Investigation / Search
    public static final ForgeConfigSpec.IntValue SEARCH_DURATION;
    public static final ForgeConfigSpec.DoubleValue SEARCH_ARRIVAL_DISTANCE_SQ;

    static {
        // The key path of each value is the chain of section names that are pushed when it is
        // defined.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each inner push below is paired with a pop, so the inner sections sit side by side under
        // vision. The final pop closes this section before build().
        builder.push("vision");

            builder.push("toggles");
                // Unlike the other entries, this is a boolean with no range. It defaults to true,
                // so projectile reactions stay on unless the file sets it to false.
                ENABLE_PROJECTILE_REACTIONS = builder.comment(
                        "If true, mobs will react to incoming projectiles (dodge / investigate / flee).")
                        .define("enableProjectileReactions", true);
            builder.pop();

            builder.push("fov");
                VISION_FOV_ANGLE = builder.comment("The field-of-view angle (in degrees) used to determine if a target is in front of the mob.")
                        .defineInRange("fovAngle", 150.0, 10.0, 360.0);
            builder.pop();

            // Every entry in this section is bounded to 0.0..1.0. As a multiplier, none of them
            // can push visibility above the value it scales.
            builder.push("visibility_multipliers");
                INVISIBILITY_BASE_FACTOR = builder.comment("How visible a mob with Invisibility effect is (0.0 = completely invisible, 1.0 = fully visible).")
                        .defineInRange("invisibilityBaseFactor", 0.1, 0.0, 1.0);
                ARMOR_VISIBILITY_BONUS = builder.comment("Visibility bonus per piece of armor when the target is invisible.")
                        .defineInRange("armorVisibilityBonus", 0.15, 0.0, 1.0);
                SWIMMING_POSE_FACTOR = builder.comment("Multiplier applied when the target is in swimming pose (but not actually in water).")
                        .defineInRange("swimmingPoseFactor", 0.3, 0.0, 1.0);
                CROUCHING_FACTOR = builder.comment("Multiplier applied when the target is crouching.")
                        .defineInRange("crouchingFactor", 0.6, 0.0, 1.0);
                TALL_PLANTS_FACTOR = builder.comment("Multiplier when the target is inside tall plants (tall grass, large fern, etc.).")
                        .defineInRange("tallPlantsFactor", 0.4, 0.0, 1.0);
                SMALL_PLANTS_FACTOR = builder.comment("Multiplier when the target is inside small plants (flowers, crops, grass).")
                        .defineInRange("smallPlantsFactor", 0.75, 0.0, 1.0);
                WATER_VISION_FACTOR = builder.comment("Multiplier when the target is underwater and the observer is not.")
                        .defineInRange("waterVisionFactor", 0.5, 0.0, 1.0);
                RAIN_FACTOR = builder.comment("Multiplier when it is raining on either the observer or the target.")
                        .defineInRange("rainFactor", 0.6, 0.0, 1.0);
            builder.pop();

            builder.push("nocturnal_diurnal");
                // These four entries allow 0.0..5.0, so unlike the visibility multipliers they can
                // exceed 1. By the formula in the comment text, the nocturnal defaults give 1.2 at
                // light 0 and 1.2 - (15/15)*0.4 = 0.8 at light 15.
                NOCTURNAL_BASE_FACTOR = builder.comment("Base factor for nocturnal mobs (formula: base - (light/15)*lightFactor).")
                        .defineInRange("nocturnalBaseFactor", 1.2, 0.0, 5.0);
                NOCTURNAL_LIGHT_FACTOR = builder.comment("Light reduction factor for nocturnal mobs.")
                        .defineInRange("nocturnalLightFactor", 0.4, 0.0, 5.0);
                // By the same formula, the diurnal defaults give 0.5 at light 0 and 0.5 +
                // (15/15)*0.5 = 1.0 at light 15. This is the reverse trend of the nocturnal pair.
                DIURNAL_BASE_FACTOR = builder.comment("Base factor for diurnal mobs (formula: base + (light/15)*lightFactor).")
                        .defineInRange("diurnalBaseFactor", 0.5, 0.0, 5.0);
                DIURNAL_LIGHT_FACTOR = builder.comment("Light boost factor for diurnal mobs.")
                        .defineInRange("diurnalLightFactor", 0.5, 0.0, 5.0);
            builder.pop();

            builder.push("projectiles");
                // The lower bound of 1 keeps the radius from ever being zero.
                PROJECTILE_DETECTION_RANGE = builder.comment("Radius (in blocks) around the mob where incoming projectiles are noticed.")
                        .defineInRange("projectileDetectionRange", 15.0, 1.0, 64.0);
            builder.pop();

            builder.push("reaction_time");
                REACTION_PLAYER_CLOSE_DISTANCE = builder.comment("If a player is within this many blocks, reaction time is 0 ticks.")
                        .defineInRange("reactionPlayerCloseDistance", 5.0, 0.0, 64.0);
                // At the standard 20 ticks per second, the default of 60 ticks is three seconds.
                REACTION_PLAYER_MAX_TICKS = builder.comment("Maximum reaction time (in ticks) when the player is at the edge of vision range.")
                        .defineInRange("reactionPlayerMaxTicks", 60, 0, 200);
                REACTION_MOB_CLOSE_DISTANCE = builder.comment("If a non-player target is within this distance, reaction time is 0 ticks.")
                        .defineInRange("reactionMobCloseDistance", 10.0, 0.0, 64.0);
                REACTION_MOB_FAR_TICKS = builder.comment("Reaction time (in ticks) for non-player targets that are far away.")
                        .defineInRange("reactionMobFarTicks", 20, 0, 200);
                // The lower bound of 0.01 is above zero, so no file value can make this divisor
                // zero.
                REACTION_MIN_EXPOSURE_DIVISOR = builder.comment("The minimum exposure ratio used when dividing the reaction time (prevents division by zero).")
                        .defineInRange("reactionMinExposureDivisor", 0.1, 0.01, 1.0);
                // The default of 70 ticks is 3.5 seconds, and it is 10 ticks above the default
                // player maximum.
                REACTION_MAX_TICKS = builder.comment("Upper cap for the calculated reaction time (in ticks).")
                        .defineInRange("reactionMaxTicks", 70, 0, 200);
                // This entry and the next two are defined before the reaction_time pop, so their
                // file keys live under vision.reaction_time despite the separate field heading.
                // The value is in seconds rather than ticks, so at 20 ticks per second the 12.0
                // default spans 240 ticks.
                SUSPICION_DURATION = builder.comment("Suspicion Duration / Target Memory (in seconds).\n" +
                "How long a mob remembers a target after losing sight.\n" +
                "During this window, if the target appears again, the mob will recognize and attack them instantly without restarting the reaction time.\n" +
                "Default: 12.0 seconds.")
                .defineInRange("suspicionDurationSeconds", 12.0, 0.0, 60.0);

                // Also in seconds, with values allowed up to 600. The 90.0 default equals 1800
                // ticks.
                ATTENUATION_DURATION = builder.comment("Alertness Decay Duration / Adrenaline State (in seconds).\n" +
                "Once a mob enters combat, gets hit, or receives an alert, it enters a highly alert state.\n" +
                "During this window, it will instantly target and attack any enemy on sight without any reaction/staring time.\n" +
                "Default: 90.0 seconds (1.5 minutes).")
                .defineInRange("attenuationDurationSeconds", 90.0, 0.0, 600.0);
                // Measured in ticks again and stored as an integer. The default of 15 is three
                // quarters of a second.
                CONFUSED_STARE_DURATION = builder.comment("How long (in ticks) a mob stares in confusion when suspicion ends.")
                        .defineInRange("confusedStareDuration", 15, 0, 100);
            
            builder.pop();
            // Opened after the reaction_time pop, so these keys form the sibling section
            // vision.search.
            builder.push("search");
                SEARCH_DURATION = builder.comment("How long (in ticks) a mob searches for a lost target at its last known location.")
                        .defineInRange("searchDuration", 140, 0, 600);
                // Because this is a squared distance, the default 1.0 corresponds to one block and
                // the 16.0 maximum to four blocks. The 0.1 minimum is about 0.32 blocks.
                SEARCH_ARRIVAL_DISTANCE_SQ = builder.comment("Squared distance to the search point at which the mob considers it reached.")
                        .defineInRange("searchArrivalDistanceSq", 1.0, 0.1, 16.0);
            builder.pop();
        builder.pop();

        SPEC = builder.build();
    }

    public static void register() {
        // COMMON means the file applies on both client and server. The name includes a logicsense
        // folder, so the TOML is placed in that subfolder of the config directory.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, SPEC, "logicsense/vision.toml");
    }
}
