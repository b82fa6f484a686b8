/*
 * Builds the in-game settings screen with the Cloth Config builder API. It lays out five tabs:
 * Brain, Hearing, Vision, Smelling and Additions. Every entry reads its starting value from
 * BrainConfig, HearingConfig, VisionConfig, SmellingConfig or AdditionsConfig and writes back
 * through a save consumer. Values are read at the moment the screen is constructed, and nothing is
 * written until the user saves. Durations kept in ticks are shown in seconds by dividing by 20 and
 * stored again by multiplying by 20 and rounding. Every other value passes through unchanged.
 */
package zyad.logicsense;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Holds only the static factory below and keeps no fields, so no instance is needed and no state
 * is shared between calls.
 */
public class ModConfigScreen {

    /**
     * Each call builds a fresh screen whose fields show the config values as they are at this
     * call, so a screen built earlier keeps showing older values. The parent is the screen shown
     * again when this one closes. Tabs appear in the order their getOrCreateCategory calls run
     * below, so moving a block reorders the tabs.
     */
    public static Screen createConfigScreen(Screen parent) {
        // The title is a single literal shared by all tabs. A transparent background lets the
        // world stay visible behind the screen when one is loaded.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.m_237113_("LogicSense Settings"))
                .setTransparentBackground(true);

        // This one entry builder creates every field and sub-category below. A field it creates
        // appears on screen only after it is passed to addEntry or to a SubCategoryBuilder's add.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // ── Brain ──────────────────────────────────────────────────────────
        ConfigCategory brain = builder.getOrCreateCategory(Component.m_237113_("Brain"));

        // Resetting restores true. The method reference
        // BrainConfig.ENABLE_CORPSE_BLOOD_SYSTEM::set runs only when the user saves, so flipping
        // the toggle and leaving without saving changes nothing.
        brain.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Enable Corpse/Blood System"), BrainConfig.ENABLE_CORPSE_BLOOD_SYSTEM.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Enables corpses and blood markers that affect AI"))
                .setSaveConsumer(BrainConfig.ENABLE_CORPSE_BLOOD_SYSTEM::set)
                .build());

        // A plain on/off entry: the reset value is true and the result is written straight through
        // BrainConfig.ENABLE_ALERT_SOUNDS::set.
        brain.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Enable Alert Sounds (Horns)"), BrainConfig.ENABLE_ALERT_SOUNDS.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Plays a horn sound when mobs alert their allies"))
                .setSaveConsumer(BrainConfig.ENABLE_ALERT_SOUNDS::set)
                .build());

        // Lifetime is stored in ticks but edited in seconds. A stored 600 shows as 30.0, and
        // typing 12.34 saves Math.round(246.8) = 247 ticks. The floor of 0.05 seconds equals one
        // tick, so the shortest lifetime this field accepts is 1 tick. The reset value goes
        // through the same division by 20.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Corpse Lifetime (seconds)"), BrainConfig.CORPSE_LIFETIME.get() / 20.0)
                .setDefaultValue(BrainConfig.CORPSE_LIFETIME.getDefault() / 20.0)
                .setMin(0.05)
                .setTooltip(Component.m_237113_("How long a corpse lasts (doubled on wool, reduced in rain)"))
                .setSaveConsumer(val -> BrainConfig.CORPSE_LIFETIME.set((int) Math.round(val * 20.0)))
                .build());

        // Same tick/second round trip as the lifetime above, but with a floor of zero. Any entry
        // under 0.025 seconds, such as 0.02 (0.4 ticks), rounds down to 0 ticks.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Panic Flee Min Duration (seconds)"), BrainConfig.PANIC_FLEE_DURATION_BASE_MIN.get() / 20.0)
                .setDefaultValue(BrainConfig.PANIC_FLEE_DURATION_BASE_MIN.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Minimum extra panic time (added to fixed 5 seconds)"))
                .setSaveConsumer(val -> BrainConfig.PANIC_FLEE_DURATION_BASE_MIN.set((int) Math.round(val * 20.0)))
                .build());

        // Same conversion as the minimum above: typing 2.5 seconds saves 50 ticks, and 2.51
        // seconds saves Math.round(50.2) = 50 ticks as well. The save stores whole ticks, so
        // two-decimal second values collapse onto the nearest twentieth of a second.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Panic Flee Max Duration (seconds)"), BrainConfig.PANIC_FLEE_DURATION_BASE_MAX.get() / 20.0)
                .setDefaultValue(BrainConfig.PANIC_FLEE_DURATION_BASE_MAX.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Maximum extra panic time (added to fixed 5 seconds)"))
                .setSaveConsumer(val -> BrainConfig.PANIC_FLEE_DURATION_BASE_MAX.set((int) Math.round(val * 20.0)))
                .build());

        // Converted like the other tick durations: 15 seconds saves as 300 ticks, and a stored 100
        // ticks shows as 5.0. Zero is allowed and saves as 0 ticks.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Enemy Memory Timeout (seconds)"), BrainConfig.ENEMY_MEMORY_TIMEOUT.get() / 20.0)
                .setDefaultValue(BrainConfig.ENEMY_MEMORY_TIMEOUT.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Seconds before a neutral mob forgets its enemy if unseen"))
                .setSaveConsumer(val -> BrainConfig.ENEMY_MEMORY_TIMEOUT.set((int) Math.round(val * 20.0)))
                .build());

        // Path cooldowns are typed directly in ticks with no seconds conversion, so the number
        // entered is the number stored. setMin(0) keeps negatives out of the integer field.
        brain.addEntry(entryBuilder.startIntField(Component.m_237113_("Path Cooldown (default)"), BrainConfig.PATH_COOLDOWN_DEFAULT.get())
                .setDefaultValue(BrainConfig.PATH_COOLDOWN_DEFAULT.getDefault())
                .setMin(0)
                .setTooltip(Component.m_237113_("Ticks between path recalculations (normal)"))
                .setSaveConsumer(BrainConfig.PATH_COOLDOWN_DEFAULT::set)
                .build());

        // Raw ticks like the default cooldown above. This value is kept in its own config entry,
        // so the two cooldowns can be set independently.
        brain.addEntry(entryBuilder.startIntField(Component.m_237113_("Path Cooldown (pursuit)"), BrainConfig.PATH_COOLDOWN_PURSUIT.get())
                .setDefaultValue(BrainConfig.PATH_COOLDOWN_PURSUIT.getDefault())
                .setMin(0)
                .setTooltip(Component.m_237113_("Ticks between path recalculations during pursuit"))
                .setSaveConsumer(BrainConfig.PATH_COOLDOWN_PURSUIT::set)
                .build());

        // Entered and saved as raw ticks, unlike the seconds-based durations earlier in this tab.
        // For example, 40 here means 40 ticks, not 40 seconds.
        brain.addEntry(entryBuilder.startIntField(Component.m_237113_("Alert Broadcast Cooldown (ticks)"), BrainConfig.ALERT_BROADCAST_COOLDOWN.get())
                .setDefaultValue(BrainConfig.ALERT_BROADCAST_COOLDOWN.getDefault())
                .setMin(0)
                .setTooltip(Component.m_237113_("Minimum ticks between alert broadcasts"))
                .setSaveConsumer(BrainConfig.ALERT_BROADCAST_COOLDOWN::set)
                .build());

        // Raw ticks, floored at zero. This cooldown is stored apart from the broadcast cooldown
        // above, so the two limits can differ.
        brain.addEntry(entryBuilder.startIntField(Component.m_237113_("Alert Sound Cooldown (ticks)"), BrainConfig.ALERT_SOUND_COOLDOWN.get())
                .setDefaultValue(BrainConfig.ALERT_SOUND_COOLDOWN.getDefault())
                .setMin(0)
                .setTooltip(Component.m_237113_("Ticks between alert sounds"))
                .setSaveConsumer(BrainConfig.ALERT_SOUND_COOLDOWN::set)
                .build());

        // Unlike the tick durations above, this value is neither divided nor multiplied by 20. The
        // number typed is stored exactly, and the label gives it in seconds.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Alertness Decay Duration (seconds)"), BrainConfig.ATTENUATION_DURATION.get())
                .setDefaultValue(BrainConfig.ATTENUATION_DURATION.getDefault())
                .setMin(0.0)
                .setTooltip(Component.m_237113_("How long (in seconds) the adrenaline/alert state lasts after combat or alerts."))
                .setSaveConsumer(BrainConfig.ATTENUATION_DURATION::set)
                .build());

        // The distance is stored unconverted as a double. The 0.6 factor named in the tooltip is
        // not applied anywhere on this screen.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Blood Visibility Range (meters)"), BrainConfig.BLOOD_VISIBILITY_RANGE.get())
                .setDefaultValue(BrainConfig.BLOOD_VISIBILITY_RANGE.getDefault())
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Max distance a mob can see blood (before 0.6 factor)"))
                .setSaveConsumer(BrainConfig.BLOOD_VISIBILITY_RANGE::set)
                .build());

        // A straight pass-through double with a zero floor, read from and saved to
        // BrainConfig.HEARING_RANGE.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Hearing Range (meters)"), BrainConfig.HEARING_RANGE.get())
                .setDefaultValue(BrainConfig.HEARING_RANGE.getDefault())
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Distance at which mobs hear alert calls"))
                .setSaveConsumer(BrainConfig.HEARING_RANGE::set)
                .build());

        // The reset value is the literal 2.0 written here, not one read through getDefault as the
        // fields above do. The number is saved unchanged as a multiplier.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Soft Block Age Multiplier"), BrainConfig.CORPSE_SOFT_BLOCK_MULTIPLIER.get())
                .setDefaultValue(2.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Multiplies corpse lifetime when placed on wool, hay, carpet, etc."))
                .setSaveConsumer(BrainConfig.CORPSE_SOFT_BLOCK_MULTIPLIER::set)
                .build());

        // The reset value is the literal 0.333 given here rather than a getDefault lookup. The
        // zero floor allows a multiplier of 0, and the value is stored as typed.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Rain/Sky Age Multiplier"), BrainConfig.CORPSE_RAIN_MULTIPLIER.get())
                .setDefaultValue(0.333)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Multiplies corpse lifetime when exposed to rain and sky"))
                .setSaveConsumer(BrainConfig.CORPSE_RAIN_MULTIPLIER::set)
                .build());

        // Resets to false, unlike the neighbouring toggles, which reset to true.
        brain.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Allow Corpses on Fluids/Snow"), BrainConfig.ALLOW_CORPSES_IN_FLUID_OR_SNOW.get())
                .setDefaultValue(false)
                .setTooltip(Component.m_237113_("If true, corpses can rest on water, snow blocks, etc."))
                .setSaveConsumer(BrainConfig.ALLOW_CORPSES_IN_FLUID_OR_SNOW::set)
                .build());

        // A toggle saved directly through DESTROY_CORPSE_BY_FIRE_AND_LAVA::set, with a reset value
        // of true.
        brain.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Destroy Corpses by Fire/Lava"), BrainConfig.DESTROY_CORPSE_BY_FIRE_AND_LAVA.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("If true, corpses in fire/lava are removed instantly"))
                .setSaveConsumer(BrainConfig.DESTROY_CORPSE_BY_FIRE_AND_LAVA::set)
                .build());

        // Resets to true and writes through BrainConfig.BRUSH_REMOVES_CORPSES::set when the user
        // saves.
        brain.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Brush Removes Corpses"), BrainConfig.BRUSH_REMOVES_CORPSES.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Players can clear corpse remains using a brush"))
                .setSaveConsumer(BrainConfig.BRUSH_REMOVES_CORPSES::set)
                .build());

        // The range is passed through in meters with no conversion, and the reset value comes from
        // the config's own default.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Witness Range (meters)"), BrainConfig.WITNESS_RANGE.get())
                .setDefaultValue(BrainConfig.WITNESS_RANGE.getDefault())
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Range at which mobs witness a death"))
                .setSaveConsumer(BrainConfig.WITNESS_RANGE::set)
                .build());

        // Same pass-through pattern: the current and default values come from FEAR_SPREAD_RADIUS,
        // the floor is zero, and the number is stored as typed.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Fear Spread Radius (meters)"), BrainConfig.FEAR_SPREAD_RADIUS.get())
                .setDefaultValue(BrainConfig.FEAR_SPREAD_RADIUS.getDefault())
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Radius in which fear spreads among allies"))
                .setSaveConsumer(BrainConfig.FEAR_SPREAD_RADIUS::set)
                .build());

        // The speed is stored in degrees per tick exactly as entered. A value of 0 is accepted by
        // the zero floor.
        brain.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Investigation Spin Speed (degrees/tick)"), BrainConfig.INVESTIGATION_SPIN_SPEED.get())
                .setDefaultValue(BrainConfig.INVESTIGATION_SPIN_SPEED.getDefault())
                .setMin(0.0)
                .setTooltip(Component.m_237113_("How fast a mob spins when investigating a point"))
                .setSaveConsumer(BrainConfig.INVESTIGATION_SPIN_SPEED::set)
                .build());

        // ── HEARING ────────────────────────────────────────────────────────
        ConfigCategory hearing = builder.getOrCreateCategory(Component.m_237113_("Hearing"));

        // The first toggle in the Hearing tab. Its tooltip describes it as the master switch, but
        // the screen itself still shows and saves the toggles below whatever this is set to.
        hearing.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Hearing System"), HearingConfig.ENABLE_HEARING_SYSTEM.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Master switch for all hearing mechanics"))
                .setSaveConsumer(HearingConfig.ENABLE_HEARING_SYSTEM::set)
                .build());

        // A plain toggle with a reset value of true, saved through
        // HearingConfig.ENABLE_FOOTSTEP_HEARING::set.
        hearing.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Footstep Hearing"), HearingConfig.ENABLE_FOOTSTEP_HEARING.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Mobs hear footsteps"))
                .setSaveConsumer(HearingConfig.ENABLE_FOOTSTEP_HEARING::set)
                .build());

        // A toggle written straight to ENABLE_PLAYER_RUN_HEARING on save, resetting to true.
        hearing.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Player Run Hearing"), HearingConfig.ENABLE_PLAYER_RUN_HEARING.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Sprinting players make noise"))
                .setSaveConsumer(HearingConfig.ENABLE_PLAYER_RUN_HEARING::set)
                .build());

        // Resets to true and saves directly through
        // HearingConfig.ENABLE_PLAYER_BLOCK_BREAK_HEARING::set.
        hearing.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Block Break Hearing"), HearingConfig.ENABLE_PLAYER_BLOCK_BREAK_HEARING.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Block breaking makes noise"))
                .setSaveConsumer(HearingConfig.ENABLE_PLAYER_BLOCK_BREAK_HEARING::set)
                .build());

        // Same toggle pattern, bound to ENABLE_PLAYER_BLOCK_INTERACT_HEARING.
        hearing.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Block Interact Hearing"), HearingConfig.ENABLE_PLAYER_BLOCK_INTERACT_HEARING.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Using doors/buttons/etc. makes noise"))
                .setSaveConsumer(HearingConfig.ENABLE_PLAYER_BLOCK_INTERACT_HEARING::set)
                .build());

        // A toggle bound to ENABLE_FALL_HEARING, resetting to true.
        hearing.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Fall Hearing"), HearingConfig.ENABLE_FALL_HEARING.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Falling creates noise"))
                .setSaveConsumer(HearingConfig.ENABLE_FALL_HEARING::set)
                .build());

        // Resets to true. The lazy-hearing numbers later in this tab are edited separately from
        // this toggle.
        hearing.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Lazy Hearing"), HearingConfig.ENABLE_LAZY_HEARING.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Some mobs only glance lazily"))
                .setSaveConsumer(HearingConfig.ENABLE_LAZY_HEARING::set)
                .build());

        // From here on, Hearing radii use literal reset values such as 10.0 rather than
        // getDefault, and store the typed number in blocks unchanged.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Footstep Radius"), HearingConfig.FOOTSTEP_RADIUS.get())
                .setDefaultValue(10.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Blocks"))
                .setSaveConsumer(HearingConfig.FOOTSTEP_RADIUS::set)
                .build());
        // Resets to 20.0 with a zero floor. The value is saved unconverted to SPRINTING_RADIUS.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Sprinting Radius"), HearingConfig.SPRINTING_RADIUS.get())
                .setDefaultValue(20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Blocks"))
                .setSaveConsumer(HearingConfig.SPRINTING_RADIUS::set)
                .build());
        // No tooltip is set on this field or on most of the fields that follow, so the label is
        // the only in-screen description.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Swimming Normal Radius"), HearingConfig.SWIMMING_NORMAL_RADIUS.get())
                .setDefaultValue(10.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.SWIMMING_NORMAL_RADIUS::set)
                .build());
        // Resets to 16.0. The value is stored as typed in SWIMMING_SPRINT_RADIUS.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Swimming Sprint Radius"), HearingConfig.SWIMMING_SPRINT_RADIUS.get())
                .setDefaultValue(16.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.SWIMMING_SPRINT_RADIUS::set)
                .build());
        // A literal reset value of 15.0 with a zero floor, written straight through on save.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Block Break Radius"), HearingConfig.BLOCK_BREAK_RADIUS.get())
                .setDefaultValue(15.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.BLOCK_BREAK_RADIUS::set)
                .build());
        // Resets to 6.0 and saves the typed radius unchanged.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Block Interact Radius"), HearingConfig.BLOCK_INTERACT_RADIUS.get())
                .setDefaultValue(6.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.BLOCK_INTERACT_RADIUS::set)
                .build());
        // A literal reset value of 12.0 with a zero floor, saved to
        // HearingConfig.PROJECTILE_RADIUS.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Projectile Radius"), HearingConfig.PROJECTILE_RADIUS.get())
                .setDefaultValue(12.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.PROJECTILE_RADIUS::set)
                .build());
        // The base radius resets to 15.0. It sits beside the multiplier and cap fields below, but
        // each of the three is saved on its own.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Fall Base Radius"), HearingConfig.FALL_BASE_RADIUS.get())
                .setDefaultValue(15.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.FALL_BASE_RADIUS::set)
                .build());
        // The multiplier resets to 0.7 and only has a zero floor, so any non-negative value is
        // accepted and stored.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Fall Radius Multiplier"), HearingConfig.FALL_RADIUS_MULTIPLIER.get())
                .setDefaultValue(0.7)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.FALL_RADIUS_MULTIPLIER::set)
                .build());
        // The cap resets to 32.0 and is stored as entered. The screen does not check it against
        // the base radius above.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Fall Radius Max Cap"), HearingConfig.FALL_RADIUS_MAX_CAP.get())
                .setDefaultValue(32.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.FALL_RADIUS_MAX_CAP::set)
                .build());
        // The only Hearing value bounded on both sides, 0 to 1, because it is a probability. The
        // tooltip maps the ends to never and always.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Lazy Born Chance"), HearingConfig.LAZY_BORN_CHANCE.get())
                .setDefaultValue(0.5)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("0 = never, 1 = always"))
                .setSaveConsumer(HearingConfig.LAZY_BORN_CHANCE::set)
                .build());
        // The floor is 1, not 0, so the threshold can never be saved as zero or negative. The
        // reset value is 4.
        hearing.addEntry(entryBuilder.startIntField(Component.m_237113_("Lazy Projectile Threshold"), HearingConfig.LAZY_PROJECTILE_THRESHOLD.get())
                .setDefaultValue(4)
                .setMin(1)
                .setSaveConsumer(HearingConfig.LAZY_PROJECTILE_THRESHOLD::set)
                .build());
        // Stored in raw ticks. The reset value of 6000 ticks equals 6000 / 20 = 300 seconds, or
        // five minutes.
        hearing.addEntry(entryBuilder.startIntField(Component.m_237113_("Lazy Temp Duration (ticks)"), HearingConfig.LAZY_TEMP_DURATION.get())
                .setDefaultValue(6000)
                .setMin(0)
                .setSaveConsumer(HearingConfig.LAZY_TEMP_DURATION::set)
                .build());
        // The search range resets to 20.0 and is saved unconverted to SHELTER_GOLEM_SEARCH_RANGE.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Golem/Guard Search Range"), HearingConfig.SHELTER_GOLEM_SEARCH_RANGE.get())
                .setDefaultValue(20.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.SHELTER_GOLEM_SEARCH_RANGE::set)
                .build());
        // Resets to 15.0 with a zero floor, saved as typed.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Bed Search Range"), HearingConfig.SHELTER_BED_SEARCH_RANGE.get())
                .setDefaultValue(15.0)
                .setMin(0.0)
                .setSaveConsumer(HearingConfig.SHELTER_BED_SEARCH_RANGE::set)
                .build());
        // Raw ticks again: the reset value of 600 equals 30 seconds, and typing 20 means one
        // second.
        hearing.addEntry(entryBuilder.startIntField(Component.m_237113_("House Ignore Duration (ticks)"), HearingConfig.SHELTER_HOUSE_IGNORE_DURATION.get())
                .setDefaultValue(600)
                .setMin(0)
                .setSaveConsumer(HearingConfig.SHELTER_HOUSE_IGNORE_DURATION::set)
                .build());
        // Bounded to the range 0 to 1, so the reduction is a fraction. The reset value is 0.4.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Rain Masking Reduction"), HearingConfig.MASKING_RAIN_REDUCTION.get())
                .setDefaultValue(0.4)
                .setMin(0.0)
                .setMax(1.0)
                .setSaveConsumer(HearingConfig.MASKING_RAIN_REDUCTION::set)
                .build());
        // Same 0 to 1 bounds as the rain reduction, with a reset value of 0.3, saved to
        // MASKING_FLUID_REDUCTION.
        hearing.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Fluid Masking Reduction"), HearingConfig.MASKING_FLUID_REDUCTION.get())
                .setDefaultValue(0.3)
                .setMin(0.0)
                .setMax(1.0)
                .setSaveConsumer(HearingConfig.MASKING_FLUID_REDUCTION::set)
                .build());

        // ── VISION ─────────────────────────────────────────────────────────
        ConfigCategory vision = builder.getOrCreateCategory(Component.m_237113_("Vision"));

        // The only toggle in the Vision tab. It resets to true and saves through
        // ENABLE_PROJECTILE_REACTIONS::set.
        vision.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Projectile Reactions"), VisionConfig.ENABLE_PROJECTILE_REACTIONS.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Mobs react to arrows, tridents and other projectiles"))
                .setSaveConsumer(VisionConfig.ENABLE_PROJECTILE_REACTIONS::set)
                .build());

        // Bounded from 10 to 360 degrees, so the field of view can be neither zero nor more than a
        // full turn. The reset value is 150.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("FOV Angle (degrees)"), VisionConfig.VISION_FOV_ANGLE.get())
                .setDefaultValue(150.0)
                .setMin(10.0)
                .setMax(360.0)
                .setTooltip(Component.m_237113_("Horizontal field of view for detecting targets"))
                .setSaveConsumer(VisionConfig.VISION_FOV_ANGLE::set)
                .build());

        // The visibility factors from here down are kept between 0 and 1 and stored as typed. Each
        // resets to the literal written in its block.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Invisibility Base Factor"), VisionConfig.INVISIBILITY_BASE_FACTOR.get())
                .setDefaultValue(0.1)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("How visible an invisible entity is (0=invisible, 1=fully visible)"))
                .setSaveConsumer(VisionConfig.INVISIBILITY_BASE_FACTOR::set)
                .build());
        // Per-piece bonus, bounded from 0 to 1, with a reset value of 0.15. No total over all
        // armor pieces is checked here.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Armor Visibility Bonus"), VisionConfig.ARMOR_VISIBILITY_BONUS.get())
                .setDefaultValue(0.15)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Bonus per armor piece when invisible"))
                .setSaveConsumer(VisionConfig.ARMOR_VISIBILITY_BONUS::set)
                .build());
        // A multiplier from 0 to 1 that resets to 0.3 and is stored unchanged.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Swimming Pose Factor"), VisionConfig.SWIMMING_POSE_FACTOR.get())
                .setDefaultValue(0.3)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Multiplier when target is in swimming pose (not in water)"))
                .setSaveConsumer(VisionConfig.SWIMMING_POSE_FACTOR::set)
                .build());
        // Bounded from 0 to 1, with a literal reset value of 0.6.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Crouching Factor"), VisionConfig.CROUCHING_FACTOR.get())
                .setDefaultValue(0.6)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Multiplier when target is crouching"))
                .setSaveConsumer(VisionConfig.CROUCHING_FACTOR::set)
                .build());
        // Resets to 0.4 within the 0 to 1 bounds and saves to TALL_PLANTS_FACTOR.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Tall Plants Factor"), VisionConfig.TALL_PLANTS_FACTOR.get())
                .setDefaultValue(0.4)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Multiplier when inside tall grass, large fern, etc."))
                .setSaveConsumer(VisionConfig.TALL_PLANTS_FACTOR::set)
                .build());
        // Resets to 0.75, within the same 0 to 1 range as the other cover factors.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Small Plants Factor"), VisionConfig.SMALL_PLANTS_FACTOR.get())
                .setDefaultValue(0.75)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Multiplier when inside flowers, crops, grass"))
                .setSaveConsumer(VisionConfig.SMALL_PLANTS_FACTOR::set)
                .build());
        // A 0 to 1 multiplier with a reset value of 0.5, saved unconverted.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Water Vision Factor"), VisionConfig.WATER_VISION_FACTOR.get())
                .setDefaultValue(0.5)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Multiplier when target is underwater and observer is not"))
                .setSaveConsumer(VisionConfig.WATER_VISION_FACTOR::set)
                .build());
        // Resets to 0.6 within the 0 to 1 bounds and saves to VisionConfig.RAIN_FACTOR.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Rain Factor"), VisionConfig.RAIN_FACTOR.get())
                .setDefaultValue(0.6)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Multiplier when raining on observer or target"))
                .setSaveConsumer(VisionConfig.RAIN_FACTOR::set)
                .build());
        // Unlike the 0 to 1 factors, this one may go up to 5. Using the tooltip's formula with the
        // reset values, the result is 1.2 at light 0 and 1.2 - (15/15) × 0.4 = 0.8 at light 15.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Nocturnal Base Factor"), VisionConfig.NOCTURNAL_BASE_FACTOR.get())
                .setDefaultValue(1.2)
                .setMin(0.0)
                .setMax(5.0)
                .setTooltip(Component.m_237113_("Base multiplier for night-vision mobs (formula: base - (light/15)*factor)"))
                .setSaveConsumer(VisionConfig.NOCTURNAL_BASE_FACTOR::set)
                .build());
        // Paired with the nocturnal base above. It also ranges from 0 to 5 and resets to 0.4.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Nocturnal Light Factor"), VisionConfig.NOCTURNAL_LIGHT_FACTOR.get())
                .setDefaultValue(0.4)
                .setMin(0.0)
                .setMax(5.0)
                .setTooltip(Component.m_237113_("Light reduction factor for nocturnal mobs"))
                .setSaveConsumer(VisionConfig.NOCTURNAL_LIGHT_FACTOR::set)
                .build());
        // Using the tooltip's formula with the reset values, the result is 0.5 at light 0 and 0.5
        // + (15/15) × 0.5 = 1.0 at light 15.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Diurnal Base Factor"), VisionConfig.DIURNAL_BASE_FACTOR.get())
                .setDefaultValue(0.5)
                .setMin(0.0)
                .setMax(5.0)
                .setTooltip(Component.m_237113_("Base multiplier for day-vision mobs (formula: base + (light/15)*factor)"))
                .setSaveConsumer(VisionConfig.DIURNAL_BASE_FACTOR::set)
                .build());
        // Ranges from 0 to 5 and resets to 0.5, paired with the diurnal base above.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Diurnal Light Factor"), VisionConfig.DIURNAL_LIGHT_FACTOR.get())
                .setDefaultValue(0.5)
                .setMin(0.0)
                .setMax(5.0)
                .setTooltip(Component.m_237113_("Light boost factor for diurnal mobs"))
                .setSaveConsumer(VisionConfig.DIURNAL_LIGHT_FACTOR::set)
                .build());
        // Bounded from 1 to 64 meters, so the range can never be saved as zero. The reset value is
        // 15.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Projectile Detection Range (meters)"), VisionConfig.PROJECTILE_DETECTION_RANGE.get())
                .setDefaultValue(15.0)
                .setMin(1.0)
                .setMax(64.0)
                .setTooltip(Component.m_237113_("Radius around mob to notice incoming projectiles"))
                .setSaveConsumer(VisionConfig.PROJECTILE_DETECTION_RANGE::set)
                .build());

        // The distance is stored in meters unconverted and kept within 0 to 64. The setters are
        // chained on one line, but they behave the same as the multi-line blocks.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Player Close Distance (meters)"), VisionConfig.REACTION_PLAYER_CLOSE_DISTANCE.get())
                .setDefaultValue(5.0).setMin(0.0).setMax(64.0)
                .setTooltip(Component.m_237113_("If a player is within this distance, reaction time is 0"))
                .setSaveConsumer(VisionConfig.REACTION_PLAYER_CLOSE_DISTANCE::set)
                .build());
        // Ticks shown as seconds: a stored 40 shows as 2.0, and typing 1.33 saves Math.round(26.6)
        // = 27 ticks.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Player Max Reaction Time (seconds)"), VisionConfig.REACTION_PLAYER_MAX_TICKS.get() / 20.0)
                .setDefaultValue(VisionConfig.REACTION_PLAYER_MAX_TICKS.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Maximum reaction time for a player at max range"))
                .setSaveConsumer(val -> VisionConfig.REACTION_PLAYER_MAX_TICKS.set((int) Math.round(val * 20.0)))
                .build());
        // Same bounds as the player close distance, with a reset value of 10, stored in meters
        // unconverted.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Mob Close Distance (meters)"), VisionConfig.REACTION_MOB_CLOSE_DISTANCE.get())
                .setDefaultValue(10.0).setMin(0.0).setMax(64.0)
                .setTooltip(Component.m_237113_("If a non-player target is within this distance, reaction time is 0"))
                .setSaveConsumer(VisionConfig.REACTION_MOB_CLOSE_DISTANCE::set)
                .build());
        // Converted like the player reaction time: 3 seconds saves as 60 ticks. The reset value is
        // the config default divided by 20.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Mob Far Reaction Time (seconds)"), VisionConfig.REACTION_MOB_FAR_TICKS.get() / 20.0)
                .setDefaultValue(VisionConfig.REACTION_MOB_FAR_TICKS.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Reaction time for non-player targets that are far away"))
                .setSaveConsumer(val -> VisionConfig.REACTION_MOB_FAR_TICKS.set((int) Math.round(val * 20.0)))
                .build());
        // The floor of 0.01 keeps this divisor above zero. At the floor, a reaction time divided
        // by it becomes 100 times larger. The reset value is 0.1.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Min Exposure Divisor"), VisionConfig.REACTION_MIN_EXPOSURE_DIVISOR.get())
                .setDefaultValue(0.1).setMin(0.01).setMax(1.0)
                .setTooltip(Component.m_237113_("Minimum exposure ratio used when dividing reaction time (prevents division by zero)"))
                .setSaveConsumer(VisionConfig.REACTION_MIN_EXPOSURE_DIVISOR::set)
                .build());
        // Ticks shown as seconds, like the other reaction fields: typing 4.0 saves 80 ticks. Only
        // a zero floor is set.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Reaction Time Cap (seconds)"), VisionConfig.REACTION_MAX_TICKS.get() / 20.0)
                .setDefaultValue(VisionConfig.REACTION_MAX_TICKS.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Upper limit for calculated reaction time"))
                .setSaveConsumer(val -> VisionConfig.REACTION_MAX_TICKS.set((int) Math.round(val * 20.0)))
                .build());

        // State machine settings
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Adrenaline Decay / Attenuation Duration (seconds)"), VisionConfig.ATTENUATION_DURATION.get())
                .setDefaultValue(VisionConfig.ATTENUATION_DURATION.getDefault())
                .setMin(0.0)
                .setMax(600.0) // 10 minutes max
                .setTooltip(Component.m_237113_("Once alert, the mob remains highly vigilant for this duration (instantly attacks on sight)."))
                .setSaveConsumer(VisionConfig.ATTENUATION_DURATION::set)
                .build());
        // Converted through seconds: a stored 60 ticks shows as 3.0, and 0.07 seconds saves
        // Math.round(1.4) = 1 tick.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Confused Stare Duration (seconds)"), VisionConfig.CONFUSED_STARE_DURATION.get() / 20.0)
                .setDefaultValue(VisionConfig.CONFUSED_STARE_DURATION.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Stare time in confusion when suspicion ends"))
                .setSaveConsumer(val -> VisionConfig.CONFUSED_STARE_DURATION.set((int) Math.round(val * 20.0)))
                .build());
        // Same seconds conversion: typing 10 saves 200 ticks, and the reset value comes from
        // SEARCH_DURATION's default divided by 20.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Search Duration (seconds)"), VisionConfig.SEARCH_DURATION.get() / 20.0)
                .setDefaultValue(VisionConfig.SEARCH_DURATION.getDefault() / 20.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("How long a mob searches at last known location"))
                .setSaveConsumer(val -> VisionConfig.SEARCH_DURATION.set((int) Math.round(val * 20.0)))
                .build());
        // Squared distance, stored without conversion. The bounds of 0.1 to 16 match a radius of
        // about 0.32 to 4 blocks, and the reset value of 1.0 is a one-block radius.
        vision.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Search Arrival Distance (squared)"), VisionConfig.SEARCH_ARRIVAL_DISTANCE_SQ.get())
                .setDefaultValue(1.0)
                .setMin(0.1)
                .setMax(16.0)
                .setTooltip(Component.m_237113_("Squared distance to search point to consider it reached"))
                .setSaveConsumer(VisionConfig.SEARCH_ARRIVAL_DISTANCE_SQ::set)
                .build());

        // ── SMELLING ───────────────────────────────────────────────────────
        ConfigCategory smelling = builder.getOrCreateCategory(Component.m_237113_("Smelling"));

        // The first Smelling toggle. It resets to true, and the toggles and numbers below are
        // saved regardless of its state.
        smelling.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Smelling System"), SmellingConfig.ENABLE_SMELLING_SYSTEM.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Master switch for all smelling mechanics"))
                .setSaveConsumer(SmellingConfig.ENABLE_SMELLING_SYSTEM::set)
                .build());

        // Resets to true and saves to ENABLE_RAIN_EFFECT. The rain range field below is edited
        // separately.
        smelling.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Rain Effect"), SmellingConfig.ENABLE_RAIN_EFFECT.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Rain reduces smell range"))
                .setSaveConsumer(SmellingConfig.ENABLE_RAIN_EFFECT::set)
                .build());

        // A toggle with a reset value of true, written straight through
        // SmellingConfig.ENABLE_WATER_BLOCKING::set.
        smelling.addEntry(entryBuilder.startBooleanToggle(Component.m_237113_("Water Blocking"), SmellingConfig.ENABLE_WATER_BLOCKING.get())
                .setDefaultValue(true)
                .setTooltip(Component.m_237113_("Targets in water cannot be smelled"))
                .setSaveConsumer(SmellingConfig.ENABLE_WATER_BLOCKING::set)
                .build());

        // The clear-weather range resets to 24 blocks. Neither this field nor the rain range below
        // is compared with the other.
        smelling.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Smell Range (blocks)"), SmellingConfig.SMELL_RANGE.get())
                .setDefaultValue(24.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Normal smell range in clear weather"))
                .setSaveConsumer(SmellingConfig.SMELL_RANGE::set)
                .build());

        // Resets to 12 blocks, half of the clear-weather reset value, and is stored as typed.
        smelling.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Smell Range (rain, blocks)"), SmellingConfig.SMELL_RANGE_RAIN.get())
                .setDefaultValue(12.0)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Smell range during rain (if Rain Effect is on)"))
                .setSaveConsumer(SmellingConfig.SMELL_RANGE_RAIN::set)
                .build());

        // The multiplier has only a zero floor and resets to 1.3, so values above 1 are allowed.
        smelling.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Movement Speed"), SmellingConfig.SMELL_MOVEMENT_SPEED.get())
                .setDefaultValue(1.3)
                .setMin(0.0)
                .setTooltip(Component.m_237113_("Speed multiplier when moving toward a scent"))
                .setSaveConsumer(SmellingConfig.SMELL_MOVEMENT_SPEED::set)
                .build());

        // Bounded from 0 to 1 as a fraction of health. The reset value is 0.5, half health.
        smelling.addEntry(entryBuilder.startDoubleField(Component.m_237113_("Health Threshold"), SmellingConfig.SMELL_HEALTH_THRESHOLD.get())
                .setDefaultValue(0.5)
                .setMin(0.0)
                .setMax(1.0)
                .setTooltip(Component.m_237113_("Target must be below this health fraction (0-1) to be smelled"))
                .setSaveConsumer(SmellingConfig.SMELL_HEALTH_THRESHOLD::set)
                .build());

        // ── ADDITIONS ──────────────────────────────────────────────────────
        ConfigCategory additions = builder.getOrCreateCategory(Component.m_237113_("Additions"));

        // Arrow & Glass
        SubCategoryBuilder arrowGlassBuilder = entryBuilder.startSubCategory(Component.m_237113_("Arrow & Glass"));
        // Entries in the Additions tab go into sub-categories: each field is added to its
        // SubCategoryBuilder first and reaches the tab only when that builder is built.
        arrowGlassBuilder.add(entryBuilder.startBooleanToggle(Component.m_237113_("Enable Arrow Break Glass"), AdditionsConfig.ENABLE_ARROW_BREAK_GLASS.get())
                .setDefaultValue(true)
                .setSaveConsumer(AdditionsConfig.ENABLE_ARROW_BREAK_GLASS::set)
                .build());
        // The second toggle in the Arrow & Glass group, resetting to true and saved through
        // CONSUME_ARROW_ON_GLASS_BREAK::set.
        arrowGlassBuilder.add(entryBuilder.startBooleanToggle(Component.m_237113_("Consume Arrow on Glass Break"), AdditionsConfig.CONSUME_ARROW_ON_GLASS_BREAK.get())
                .setDefaultValue(true)
                .setSaveConsumer(AdditionsConfig.CONSUME_ARROW_ON_GLASS_BREAK::set)
                .build());
        // The builder is built only after both toggles are added, so both appear inside the
        // resulting collapsible entry.
        additions.addEntry(arrowGlassBuilder.build());

        // Backstab
        SubCategoryBuilder backstabBuilder = entryBuilder.startSubCategory(Component.m_237113_("Backstab"));
        // The value is written to BACKSTAB_MAX_DISTANCE_SQ exactly as entered, with no squaring
        // applied, even though the label reads blocks. The reset value is 6.0.
        backstabBuilder.add(entryBuilder.startDoubleField(Component.m_237113_("Max Distance (blocks)"), AdditionsConfig.BACKSTAB_MAX_DISTANCE_SQ.get())
                .setDefaultValue(6.0)
                .setMin(0.0)
                .setSaveConsumer(AdditionsConfig.BACKSTAB_MAX_DISTANCE_SQ::set)
                .build());
        // The floor of 1.0 means a saved multiplier never lowers damage below its unmodified
        // value. The reset value is 5.
        backstabBuilder.add(entryBuilder.startDoubleField(Component.m_237113_("Damage Multiplier"), AdditionsConfig.BACKSTAB_DAMAGE_MULTIPLIER.get())
                .setDefaultValue(5.0)
                .setMin(1.0)
                .setSaveConsumer(AdditionsConfig.BACKSTAB_DAMAGE_MULTIPLIER::set)
                .build());
        // Adds the Backstab group to the Additions tab once both of its fields are in the builder.
        additions.addEntry(backstabBuilder.build());

        // Explosion Reactions
        SubCategoryBuilder explosionBuilder = entryBuilder.startSubCategory(Component.m_237113_("Explosion Reactions"));
        // Resets to true and is grouped with the reach multiplier below in the same sub-category.
        explosionBuilder.add(entryBuilder.startBooleanToggle(Component.m_237113_("Enable Explosion Reactions"), AdditionsConfig.ENABLE_EXPLOSION_REACTIONS.get())
                .setDefaultValue(true)
                .setSaveConsumer(AdditionsConfig.ENABLE_EXPLOSION_REACTIONS::set)
                .build());
        // The multiplier has only a zero floor and resets to 8.0, saved unconverted to
        // EXPLOSION_SOUND_REACH_MULTIPLIER.
        explosionBuilder.add(entryBuilder.startDoubleField(Component.m_237113_("Sound Reach Multiplier"), AdditionsConfig.EXPLOSION_SOUND_REACH_MULTIPLIER.get())
                .setDefaultValue(8.0)
                .setMin(0.0)
                .setSaveConsumer(AdditionsConfig.EXPLOSION_SOUND_REACH_MULTIPLIER::set)
                .build());
        // Built after both explosion fields are added, so the group holds the toggle and the
        // multiplier.
        additions.addEntry(explosionBuilder.build());

        // Torch Guard
        SubCategoryBuilder torchBuilder = entryBuilder.startSubCategory(Component.m_237113_("Torch Guard"));
        // The Torch Guard group holds this single toggle, which resets to true and saves through
        // ENABLE_TORCH_GUARD::set.
        torchBuilder.add(entryBuilder.startBooleanToggle(Component.m_237113_("Enable Torch Guard"), AdditionsConfig.ENABLE_TORCH_GUARD.get())
                .setDefaultValue(true)
                .setSaveConsumer(AdditionsConfig.ENABLE_TORCH_GUARD::set)
                .build());
        // Adds the last group. Sub-categories appear in the Additions tab in the order these
        // addEntry calls run.
        additions.addEntry(torchBuilder.build());

        // Turns the collected categories into a Screen. Closing it returns to the parent passed
        // in, and the save consumers run only when the user saves.
        return builder.build();
    }
}
