/*
 * Sorts entity types into named trait lists and answers per-entity questions against them,
 * including when certain guard mobs should show a torch. The static initializer sends each vanilla
 * or modded id and its flags through registerInternal, which copies the id into every matching
 * public list; GUARD_MOBS is filled directly afterwards. The isX methods resolve an entity's type
 * to its registry key string and test list membership, so the lists must hold full
 * "namespace:path" ids. The torch methods build on isEligibleTorchGuard, which itself requires
 * isEligibleGuardMob, and then sample the mob's level around its block position.
 */
package zyad.logicsense;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class LogicSenseLib
{
    /**
     * Each list holds full registry id strings such as "minecraft:zombie". SMELLING_MOBS through
     * DEAF_MOBS get an id for each sense flag set true, so one id can sit in several of these
     * lists at once.
     */
    public static final List<String> SMELLING_MOBS = new ArrayList<>();
    public static final List<String> HEARING_MOBS = new ArrayList<>();
    public static final List<String> SIGHTED_MOBS = new ArrayList<>();
    public static final List<String> NIGHT_VISION_MOBS = new ArrayList<>();
    public static final List<String> BLIND_MOBS = new ArrayList<>();
    public static final List<String> DEAF_MOBS = new ArrayList<>();
    /**
     * GUARD_MOBS is filled only by the explicit adds at the end of the static block, not by
     * registerInternal, so guard eligibility does not depend on the behavior, faction or sense
     * flags.
     */
    public static final List<String> GUARD_MOBS = new ArrayList<>();
    /**
     * HOSTILE_MOBS through SPECIAL_NEUTRAL_MOBS are filled from the behavior string, so each
     * registration lands in at most one of these four, and a behavior matching no case leaves the
     * id out of all four.
     */
    public static final List<String> HOSTILE_MOBS = new ArrayList<>();
    public static final List<String> PASSIVE_MOBS = new ArrayList<>();
    public static final List<String> NEUTRAL_MOBS = new ArrayList<>();
    public static final List<String> SPECIAL_NEUTRAL_MOBS = new ArrayList<>();
    /**
     * The faction lists are separate from the behavior lists: "minecraft:cat" is PASSIVE by
     * behavior but goes to NEUTRAL_FACTION_LIST, while "minecraft:iron_golem" is SPECIAL_NEUTRAL
     * and goes to VILLAGER_FACTION.
     */
    public static final List<String> VILLAGER_FACTION = new ArrayList<>();
    public static final List<String> ILLAGER_FACTION = new ArrayList<>();
    public static final List<String> NEUTRAL_FACTION_LIST = new ArrayList<>();
    public static final List<String> DEFENSELESS = new ArrayList<>();
    public static final List<String> PROTECTOR = new ArrayList<>();

    static {
        // Vanilla
        registerVanilla("zombie", "HOSTILE", true, true, true, false, false, false, null, false, false);
        // Arguments after the id are, in order: behavior, smell, hear, sight, night vision, blind,
        // deaf, faction, defenseless, protector. For "husk" that places "minecraft:husk" in
        // SMELLING, HEARING, SIGHTED and HOSTILE lists and in no faction list.
        registerVanilla("husk", "HOSTILE", true, true, true, false, false, false, null, false, false);
        registerVanilla("drowned", "HOSTILE", true, true, true, true, false, false, null, false, false);
        registerVanilla("zombie_villager", "HOSTILE", true, true, true, false, false, false, null, false, false);
        registerVanilla("zombified_piglin", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("allay", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("axolotl", "SPECIAL_NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("bat", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("bee", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("blaze", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("camel", "PASSIVE", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("cat", "PASSIVE", false, true, true, true, false, false, "neutral", false, false);
        registerVanilla("chicken", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("cod", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("cow", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("dolphin", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("donkey", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("frog", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("glow_squid", "PASSIVE", false, false, true, true, false, true, null, true, false);
        registerVanilla("goat", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("creeper", "HOSTILE", false, false, true, false, false, true, null, false, false);
        registerVanilla("elder_guardian", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("guardian", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("cave_spider", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("spider", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("ender_dragon", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("enderman", "NEUTRAL", false, true, true, true, false, false, "neutral", false, false);
        registerVanilla("endermite", "HOSTILE", false, false, true, false, false, true, null, false, false);
        registerVanilla("evoker", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerVanilla("ghast", "HOSTILE", false, true, true, false, false, false, null, false, false);
        registerVanilla("hoglin", "HOSTILE", false, true, true, false, false, false, null, false, false);
        registerVanilla("horse", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("iron_golem", "SPECIAL_NEUTRAL", false, true, true, false, false, false, "villager", false, true);
        registerVanilla("llama", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("magma_cube", "HOSTILE", false, false, true, false, false, true, null, false, false);
        registerVanilla("mooshroom", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("mule", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("ocelot", "PASSIVE", false, true, true, true, false, false, "neutral", false, false);
        registerVanilla("panda", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("parrot", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("phantom", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("pig", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("piglin", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("piglin_brute", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("pillager", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerVanilla("polar_bear", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("pufferfish", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("rabbit", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("ravager", "HOSTILE", true, true, true, false, false, false, "illager", false, false);
        registerVanilla("salmon", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("sheep", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("shulker", "HOSTILE", false, false, true, false, false, true, null, false, false);
        registerVanilla("silverfish", "HOSTILE", false, false, true, true, false, true, null, false, false);
        registerVanilla("skeleton", "HOSTILE", false, false, true, false, false, true, null, false, false);
        registerVanilla("skeleton_horse", "PASSIVE", false, false, true, false, false, true, "neutral", false, false);
        registerVanilla("slime", "HOSTILE", false, false, true, false, false, true, null, false, false);
        registerVanilla("sniffer", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("snow_golem", "SPECIAL_NEUTRAL", false, false, true, false, false, true, "villager", false, true);
        registerVanilla("squid", "PASSIVE", false, false, true, false, false, true, null, true, false);
        registerVanilla("stray", "HOSTILE", false, false, true, false, false, true, null, false, false);
        registerVanilla("strider", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("tadpole", "PASSIVE", false, false, true, false, false, true, null, true, false);
        registerVanilla("trader_llama", "NEUTRAL", false, true, true, false, false, false, "neutral", false, false);
        registerVanilla("tropical_fish", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("turtle", "PASSIVE", false, true, true, false, false, false, null, true, false);
        registerVanilla("vex", "HOSTILE", false, false, true, false, false, true, "illager", false, false);
        registerVanilla("villager", "PASSIVE", false, true, true, false, false, false, "villager", true, false);
        registerVanilla("vindicator", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerVanilla("wandering_trader", "PASSIVE", false, true, true, false, false, false, "villager", true, false);
        // The warden sets blind and leaves sight false, making it the only registered id missing
        // from SIGHTED_MOBS and the only one in BLIND_MOBS.
        registerVanilla("warden", "HOSTILE", false, true, false, false, true, false, null, false, false);
        registerVanilla("witch", "HOSTILE", false, true, true, true, false, false, "illager", false, false);
        registerVanilla("wither", "HOSTILE", false, true, true, true, false, false, null, false, false);
        registerVanilla("wither_skeleton", "HOSTILE", false, false, true, true, false, true, null, false, false);
        registerVanilla("wolf", "NEUTRAL", true, true, true, true, false, false, "neutral", false, false);
        registerVanilla("zoglin", "HOSTILE", false, true, true, false, false, false, null, false, false);
        registerVanilla("zombie_horse", "PASSIVE", false, false, true, false, false, true, null, true, false);
        registerVanilla("chicken_jockey", "HOSTILE", false, true, true, false, false, false, null, false, false);
        registerVanilla("ravager_jockey", "HOSTILE", false, true, true, false, false, false, "illager", false, false);

        // Guard Villagers
        registerModded("guardvillagers:guard", "SPECIAL_NEUTRAL", false, true, true, false, false, false, "villager", false, true);

        // It Takes A Pillage
        registerModded("it_takes_a_pillage:legioner", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        // registerModded takes the id already namespaced, so these entries keep their own mod
        // prefix. Nothing here checks that the mod is loaded, because the lists only hold strings.
        registerModded("it_takes_a_pillage:archer", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerModded("it_takes_a_pillage:skirmisher", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerModded("it_takes_a_pillage:guard", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerModded("it_takes_a_pillage:heavy", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerModded("it_takes_a_pillage:bastioneer", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerModded("it_takes_a_pillage:pillager_captain", "HOSTILE", false, true, true, false, false, false, "illager", false, false);
        registerModded("it_takes_a_pillage:pillager_wolf", "HOSTILE", false, true, true, true, false, false, "illager", false, false);
        registerModded("it_takes_a_pillage:clay_golem", "SPECIAL_NEUTRAL", false, true, true, false, false, false, "villager", false, true);

        // Standard Guard Mobs
        GUARD_MOBS.add("minecraft:pillager");
        // Guard ids are written out in full, including the "minecraft:" prefix that
        // registerVanilla would otherwise add.
        GUARD_MOBS.add("minecraft:vindicator");
        GUARD_MOBS.add("minecraft:evoker");
        GUARD_MOBS.add("minecraft:witch");
        GUARD_MOBS.add("minecraft:vex");
        GUARD_MOBS.add("minecraft:ravager");
        GUARD_MOBS.add("minecraft:ravager_jockey");
        GUARD_MOBS.add("minecraft:iron_golem");
        GUARD_MOBS.add("minecraft:snow_golem");
        GUARD_MOBS.add("guardvillagers:guard");
        GUARD_MOBS.add("it_takes_a_pillage:legioner");
        GUARD_MOBS.add("it_takes_a_pillage:archer");
        GUARD_MOBS.add("it_takes_a_pillage:skirmisher");
        GUARD_MOBS.add("it_takes_a_pillage:guard");
        GUARD_MOBS.add("it_takes_a_pillage:heavy");
        GUARD_MOBS.add("it_takes_a_pillage:bastioneer");
        GUARD_MOBS.add("it_takes_a_pillage:pillager_captain");
        GUARD_MOBS.add("it_takes_a_pillage:pillager_wolf");
        GUARD_MOBS.add("it_takes_a_pillage:clay_golem");
    }

    /**
     * Prefixes the bare vanilla path, so "zombie" is stored as "minecraft:zombie", the same form
     * ResourceLocation.toString produces for the lookups below.
     */
    private static void registerVanilla(String id, String behavior, boolean smell, boolean hear, boolean sight, boolean nv, boolean blind, boolean deaf, String faction, boolean defenseless, boolean protector) {
        String fullId = "minecraft:" + id;
        registerInternal(fullId, behavior, smell, hear, sight, nv, blind, deaf, faction, defenseless, protector);
    }

    /**
     * Passes the id through unchanged, so callers must supply the full "namespace:path" form or
     * the membership checks will never match it.
     */
    private static void registerModded(String fullId, String behavior, boolean smell, boolean hear, boolean sight, boolean nv, boolean blind, boolean deaf, String faction, boolean defenseless, boolean protector) {
        registerInternal(fullId, behavior, smell, hear, sight, nv, blind, deaf, faction, defenseless, protector);
    }

    /**
     * Adds the id to every list its flags select and never removes anything. Registering the same
     * id twice adds duplicate entries, which contains still finds, so lookups give the same
     * answers.
     */
    private static void registerInternal(String id, String behavior, boolean smell, boolean hear, boolean sight, boolean nv, boolean blind, boolean deaf, String faction, boolean defenseless, boolean protector) {
        if (smell) SMELLING_MOBS.add(id);
        if (hear) HEARING_MOBS.add(id);
        if (sight) SIGHTED_MOBS.add(id);
        if (nv) NIGHT_VISION_MOBS.add(id);
        if (blind) BLIND_MOBS.add(id);
        if (deaf) DEAF_MOBS.add(id);
        // There is no default case, and the switch is case-sensitive unlike the faction check
        // below, so a behavior such as "hostile" or a misspelling is dropped without error.
        switch (behavior) {
            case "HOSTILE": HOSTILE_MOBS.add(id); break;
            case "PASSIVE": PASSIVE_MOBS.add(id); break;
            case "NEUTRAL": NEUTRAL_MOBS.add(id); break;
            case "SPECIAL_NEUTRAL": SPECIAL_NEUTRAL_MOBS.add(id); break;
        }
        // The constant is the receiver of equalsIgnoreCase, so a null faction returns false for
        // all three tests instead of throwing, and the id joins no faction list.
        if ("villager".equalsIgnoreCase(faction)) VILLAGER_FACTION.add(id);
        else if ("illager".equalsIgnoreCase(faction)) ILLAGER_FACTION.add(id);
        else if ("neutral".equalsIgnoreCase(faction)) NEUTRAL_FACTION_LIST.add(id);

        // DEFENSELESS and PROTECTOR are independent flags. In the registrations above, every
        // defenseless entry is also PASSIVE, though not every PASSIVE entry is defenseless (cat,
        // camel), and the protectors are the two vanilla golems, the guard-villager guard and the
        // clay golem.
        if (defenseless) DEFENSELESS.add(id);
        if (protector) PROTECTOR.add(id);
    }

    /**
     * Resolves the entity's type to its registry key and compares the key's "namespace:path"
     * string against the list. A null entity or a type with no registry key yields false, and
     * membership is a linear scan of the list.
     */
    public static boolean isDefenseless(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && DEFENSELESS.contains(id.toString());
    }

    /**
     * Same lookup as isDefenseless, tested against PROTECTOR.
     */
    public static boolean isProtector(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && PROTECTOR.contains(id.toString());
    }

    /**
     * Same lookup as isDefenseless, tested against VILLAGER_FACTION.
     */
    public static boolean isVillagerFaction(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && VILLAGER_FACTION.contains(id.toString());
    }

    /**
     * Same lookup as isDefenseless, tested against ILLAGER_FACTION.
     */
    public static boolean isIllagerFaction(LivingEntity entity) {
        if (entity == null) return false;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && ILLAGER_FACTION.contains(id.toString());
    }

    /**
     * Unlike the other faction checks, this one rejects players before the registry lookup, so a
     * player is never reported as neutral even if its type id were added to the list.
     */
    public static boolean isNeutralFaction(LivingEntity entity) {
        if (entity == null) return false;
        // Ignore players
        if (entity instanceof Player) return false;

        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return id != null && NEUTRAL_FACTION_LIST.contains(id.toString());
    }

    /**
     * Eligibility comes only from GUARD_MOBS membership of the mob's type key; a null mob or an
     * unregistered type gives false.
     */
    public static boolean isEligibleGuardMob(Mob mob) {
        if (mob == null) return false;
        ResourceLocation loc = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (loc == null) return false;
        return GUARD_MOBS.contains(loc.toString());
    }

    /**
     * Starts from guard eligibility, then excludes ids by substring on the lower-cased key and any
     * Witch instance. Traced over GUARD_MOBS: both vanilla golems and the clay golem fail on
     * "golem", "minecraft:ravager" and "minecraft:ravager_jockey" fail on "ravager",
     * "pillager_wolf" fails on "wolf", "minecraft:vex" fails on "vex", and "minecraft:witch" fails
     * on instanceof. Pillager, vindicator, evoker and the remaining guard and pillage ids pass.
     */
    public static boolean isEligibleTorchGuard(Mob mob) {
        if (!isEligibleGuardMob(mob)) return false;
        ResourceLocation loc = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (loc == null) return false;
        String id = loc.toString().toLowerCase();
        // Matching is by substring, so any id that merely contains one of these words is excluded
        // too, not only the listed entries.
        if (id.contains("golem") || id.contains("ravager") || id.contains("wolf") || id.contains("vex") || mob instanceof Witch) return false;
        return true;
    }

    /**
     * Asks the mob's level about the position given by m_7494_ applied to the mob's block
     * position, not about the mob's own block. There is no null guard, so the mob must be
     * non-null.
     */
    public static boolean isRainingOnMob(Mob mob) {
        return mob.m_9236_().m_46758_(mob.m_20183_().m_7494_());
    }

    /**
     * Requires a non-null mob that passes both state checks and torch eligibility. Rain from
     * isRainingOnMob vetoes the result, and then the level's reading at the mob's block position
     * must be at most 7, so a reading of 7 returns true and 8 returns false.
     */
    public static boolean shouldTurnOnTorch(Mob mob) {
        if (mob == null || !mob.m_6084_() || mob.m_21224_() || !isEligibleTorchGuard(mob)) return false;
        if (isRainingOnMob(mob)) return false;
        return mob.m_9236_().m_46803_(mob.m_20183_()) <= 7;
    }

    /**
     * Samples eight positions around the mob: four single offsets of 5 and four that combine two
     * offsets of 3 each. It counts the positions whose reading is at least 11 and returns true
     * while fewer than 4 qualify, so 3 bright points keeps it true and 4 makes it false. It checks
     * neither eligibility nor rain, and the mob must be non-null.
     */
    public static boolean shouldStayOnTorch(Mob mob) {
        Level level = mob.m_9236_();
        BlockPos pos = mob.m_20183_();
        BlockPos[] outerRing = {
                pos.m_122030_(5), pos.m_122025_(5), pos.m_122013_(5), pos.m_122020_(5),
                pos.m_122030_(3).m_122013_(3), pos.m_122030_(3).m_122020_(3),
                pos.m_122025_(3).m_122013_(3), pos.m_122025_(3).m_122020_(3)
        };
        int brightPoints = 0;
        for (BlockPos checkPos : outerRing) {
            if (level.m_46803_(checkPos) >= 11) {
                brightPoints++;
            }
        }
        return brightPoints < 4;
    }

    /**
     * Unlike shouldTurnOnTorch, this method checks for the block first and returns true regardless
     * of rain, and its fallback threshold is 8 rather than 7. A reading of exactly 8 without rain
     * therefore shows the torch here but would not turn it on there.
     */
    public static boolean shouldShowGuardTorch(Mob mob) {
        if (mob == null || !mob.m_6084_() || mob.m_21224_()) return false;

        if (!isEligibleTorchGuard(mob)) return false;

        Level level = mob.m_9236_();
        BlockPos pos = mob.m_20183_();

        // Check for a light block at or next to the mob
        boolean hasLightBlock =
                level.m_8055_(pos).m_60713_(Blocks.f_152480_) ||
                        level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_152480_) ||
                        level.m_8055_(pos.m_122012_()).m_60713_(Blocks.f_152480_) ||
                        level.m_8055_(pos.m_122019_()).m_60713_(Blocks.f_152480_) ||
                        level.m_8055_(pos.m_122029_()).m_60713_(Blocks.f_152480_) ||
                        level.m_8055_(pos.m_122024_()).m_60713_(Blocks.f_152480_);

        // The || chain stops at the first matching position, and any match skips the reading and
        // rain checks entirely.
        if (hasLightBlock) return true;

        // This fallback runs only when none of the six positions holds the block: the reading must
        // be at most 8 and isRainingOnMob must be false.
        return level.m_46803_(pos) <= 8 && !isRainingOnMob(mob);
    }
}
