/*
 * Exercises a mod's mob vision in a test server world built by TestWorld, asserting tick by tick
 * on the mob's state string, on the "?" and "!" armor stands over it, and on positions and head
 * yaw. The helpers build on each other: offerAndTick offers a target only while m_5448_ gives null
 * and runs one tick; until and fight repeat it under a tick budget; takes clears with
 * m_6710_(null) and checks a single instant offer. One test changes VisionConfig.SEARCH_DURATION
 * and sets it back to 140 at its end.
 */
package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

/** Sight and reaction, lost sight, projectiles seen; then the range, exposure, reaction and marker rules. */
class VisionTest {

    /** The marker stand ("?" or "!") floating over the mob, or null. */
    static ArmorStand marker(Mob mob, String text) {
        // Scans every entity in the mob's level. A stand matches only if its name equals text
        // exactly and its m_20186_() equals the mob's m_20186_() + m_20206_() + 0.6 to within
        // 1e-6.
        for (Entity e : mob.m_9236_().getAllEntities())
            if (e instanceof ArmorStand s && s.getCustomName() != null && text.equals(s.getCustomName().getString())
                    && Math.abs(s.m_20186_() - (mob.m_20186_() + mob.m_20206_() + 0.6)) < 1e-6) return s;
        // Null means no such stand exists right now, which is how the tests check that a sign has
        // gone.
        return null;
    }

    /** Ticks once; before it, like the game's targeting goal, offers the target to a mob that has none. */
    static void offerAndTick(ServerLevel level, Mob mob, LivingEntity target) {
        // Offering only while m_5448_ is null means repeated calls never replace a target the mob
        // already holds, so fight and until can call this on every tick.
        if (target != null && mob.m_5448_() == null) mob.m_6710_(target);
        TestWorld.tick(level, 1);
    }

    /** Whether the mob, its old target dropped, takes the target it is offered. */
    static boolean takes(Mob mob, LivingEntity target) {
        // Clearing first makes the result depend on this offer alone: if m_6710_ refuses it,
        // m_5448_ stays null and the answer is false.
        mob.m_6710_(null);
        mob.m_6710_(target);
        return mob.m_5448_() == target;
    }

    /**
     * A zombie at the origin and a player 12 blocks along +z. The zombie must show "?" while it is
     * still undecided, take the player only after at least 14 ticks, and one tick after entering
     * COMBAT swap "?" for "!". Three fresh zombies then check refusals.
     */
    @Test
    void mobReactsWithQuestionMarkThenTakesSeenTargetButNotHiddenOnes(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 0, 1, 12);
        int waited = 0;
        boolean questionShown = false;
        // waited counts loop entries, so a take on the k-th tick leaves it equal to k. The cap of
        // 40 makes the asserts below fail instead of letting the loop spin forever.
        while (zombie.m_5448_() == null && waited++ < 40) {
            offerAndTick(level, zombie, player);
            // A "?" counts only while m_5448_ is still null, so a "?" that lingers after the take
            // cannot satisfy this check.
            questionShown |= marker(zombie, "?") != null && zombie.m_5448_() == null;
        }
        assertTrue(questionShown);
        assertTrue(waited >= 14, "waits its reaction ticks, not " + waited);
        assertSame(player, zombie.m_5448_());
        assertEquals("COMBAT", TestWorld.state(zombie));
        // Checked one tick after the take; by then "!" must have replaced "?".
        TestWorld.tick(level, 1);
        assertNotNull(marker(zombie, "!"));
        assertNull(marker(zombie, "?"));

        Zombie other = TestWorld.spawn(level, EntityType.ZOMBIE, 6, 1, 0, 0);
        // The player is 8 blocks along -z, the opposite side from the first zombie's player, which
        // the message calls behind its back.
        assertFalse(takes(other, TestWorld.player(level, 6, 1, -8)), "behind its back");
        ServerPlayer creative = TestWorld.player(level, 8, 1, 6);
        // The same player is taken by one fresh zombie while in survival and refused by another
        // after switching to creative, so the game mode is the only difference.
        assertTrue(takes(TestWorld.spawn(level, EntityType.ZOMBIE, 8, 1, 0, 0), creative));
        creative.setGameMode(GameType.CREATIVE);
        assertFalse(takes(TestWorld.spawn(level, EntityType.ZOMBIE, 8, 1, 0, 0), creative), "creative");
    }

    /** Ticks the mob into COMBAT with the target, offering it each tick. */
    static void fight(ServerLevel level, Mob mob, LivingEntity target) {
        // Stops as soon as the mob holds the target and reads COMBAT, with at most 40 ticks. The
        // assert fails if the take never came.
        for (int i = 0; i < 40 && !(mob.m_5448_() == target && "COMBAT".equals(TestWorld.state(mob))); i++) offerAndTick(level, mob, target);
        assertSame(target, mob.m_5448_());
    }

    /** Ticks until the mob's next tick checks sight afresh (the mod reuses a result while it is at most two ticks old). */
    static void untilFreshSightCheck(ServerLevel level, Mob mob) {
        while (mob.f_19797_ - mob.getPersistentData().m_128451_("LastSeenTick") != 3) TestWorld.tick(level, 1);
    }

    /** Offers the target and ticks until the condition holds; returns the ticks taken, failing after max. */
    static int until(ServerLevel level, Mob mob, LivingEntity target, java.util.function.BooleanSupplier done, int max) {
        // t starts at 1, so a condition met on the first tick returns 1. reactionBehind returns
        // this count as the reaction length.
        for (int t = 1; t <= max; t++) {
            offerAndTick(level, mob, target);
            if (done.getAsBoolean()) return t;
        }
        // fail throws, so this return only satisfies the int result type.
        return fail("not within " + max + " ticks");
    }

    /**
     * The zombie fights a player 10 blocks along +x, then the player moves behind the stone wall
     * TestWorld builds near x 12. Expected: 15 still ticks with no target, then IDLE, then
     * SOUND_INVESTIGATE within 5 ticks, a walk to the last seen spot, a head turn of more than 60
     * degrees, and IDLE there. A second loss must repeat the sequence.
     */
    @Test
    void lostSightGivesStareWalkToLastSeenScanAndIdleAndAgainOnASecondLoss(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, -90);
        ServerPlayer player = TestWorld.player(level, 10, 1, 0);
        TestWorld.wall(level, 12, -3, 3, Blocks.STONE);
        fight(level, zombie, player);
        // Moving the player right after a fresh sight check means the following checks see the
        // wall. Otherwise a result up to two ticks old could still count the player as visible.
        untilFreshSightCheck(level, zombie);
        player.moveTo(14.5, 1, 0.5, 0, 0); // behind the wall
        // x is taken once; each of the next 15 ticks must leave it unchanged and m_5448_ null.
        double x = zombie.m_20185_();
        for (int t = 0; t < 15; t++) {
            offerAndTick(level, zombie, player);
            assertNull(zombie.m_5448_());
            assertEquals(x, zombie.m_20185_(), 1e-9, "the confused stare stands still");
        }
        assertEquals("IDLE", TestWorld.state(zombie));
        until(level, zombie, player, () -> "SOUND_INVESTIGATE".equals(TestWorld.state(zombie)), 5);
        // (10.5, 1, 0.5) is where the player stood before stepping behind the wall.
        until(level, zombie, player, () -> zombie.m_20275_(10.5, 1, 0.5) < 1, 60);
        float yaw = zombie.f_20885_;
        // Measured from the yaw on arrival: a change of f_20885_ by more than 60 degrees counts as
        // the scan.
        until(level, zombie, player, () -> Math.abs(zombie.f_20885_ - yaw) > 60, 60);
        until(level, zombie, player, () -> "IDLE".equals(TestWorld.state(zombie)), 120);
        // Ending IDLE while still within 1 of that spot shows the search finished where it
        // arrived.
        assertTrue(zombie.m_20275_(10.5, 1, 0.5) < 1);

        // Placed 1.5 blocks along +x from wherever the zombie now stands, so the zombie sees the
        // player again at once.
        player.moveTo(zombie.m_20185_() + 1.5, 1, 0.5, 0, 0); // back into view, right beside it
        fight(level, zombie, player);
        untilFreshSightCheck(level, zombie);
        player.moveTo(14.5, 1, 0.5, 0, 0);
        // This 25-tick budget also covers the stare, which took 15 ticks plus up to 5 more the
        // first time.
        until(level, zombie, player, () -> "SOUND_INVESTIGATE".equals(TestWorld.state(zombie)), 25);
    }

    /**
     * With SEARCH_DURATION cut to 20, the zombie starts near x 0 with the last seen spot near x
     * 10.5. It must turn IDLE while still below x 8.
     */
    @Test
    void aSearchOutOfTimeBeforeArrivingScansWhereItStandsAndEnds(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        // Set before anything spawns, so the whole search runs under the shorter duration.
        VisionConfig.SEARCH_DURATION.set(20);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, -90);
        ServerPlayer player = TestWorld.player(level, 10, 1, 0);
        TestWorld.wall(level, 12, -3, 3, Blocks.STONE);
        fight(level, zombie, player);
        untilFreshSightCheck(level, zombie);
        player.moveTo(14.5, 1, 0.5, 0, 0);
        until(level, zombie, player, () -> "SOUND_INVESTIGATE".equals(TestWorld.state(zombie)), 25);
        until(level, zombie, player, () -> "IDLE".equals(TestWorld.state(zombie)), 120);
        assertTrue(zombie.m_20185_() < 8, "stopped short of the last seen spot: x " + zombie.m_20185_());
        // Puts back 140 so later tests see that duration.
        VisionConfig.SEARCH_DURATION.set(140);
    }

    /** A survival player at (x, 1, z) shoots an arrow along (dx, 0, dz) and then walks off out of the way. */
    static Arrow shoot(ServerLevel level, double x, double z, double dx, double dz) {
        // The shooter stands at (x, 1, z). The spawn point read back as SpawnX and SpawnZ is x +
        // 0.5, z + 0.5, as the pillager test checks with 12.5 and 8.5.
        ServerPlayer shooter = TestWorld.player(level, x, 1, z);
        Arrow arrow = new Arrow(level, shooter);
        // Speed 1.5 with zero inaccuracy: direction (0, 0, -1) gives the InitMotZ of -1.5 that the
        // test reads.
        arrow.shoot(dx, 0, dz, 1.5F, 0);
        level.m_7967_(arrow);
        // Moved 20 blocks along +z once the arrow is in the level, so only the arrow is near the
        // mobs.
        shooter.moveTo(x + 0.5, 1, z + 20.5, 0, 0);
        return arrow;
    }

    /**
     * A pillager at the origin, a villager 4 blocks along -z, and an arrow shot from (12, 1, 8)
     * along -z past the pillager. The pillager must watch the arrow without moving, look toward
     * the shot's origin, walk to within 3 of it and turn a full circle. The villager must end more
     * than 0.5 farther from the origin.
     */
    @Test
    void arrowSeenGivesScanLookAtSourceWalkAndGuardTurnVillagerFleesLookGoalsGoSpawnRecorded(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, -90);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, -4, -90);
        double before = Math.sqrt(villager.m_20275_(12.5, 1, 8.5));
        // Checked before any arrow: no goal in f_21345_ wraps a LookAtPlayerGoal.
        assertTrue(pillager.f_21345_.m_148105_().stream().noneMatch(g -> g.m_26015_() instanceof LookAtPlayerGoal));
        Arrow arrow = shoot(level, 12, 8, 0, -1); // flies past the pillager's face toward -z
        CompoundTag spawn = arrow.getPersistentData();
        assertEquals(12.5, spawn.m_128459_("SpawnX"));
        assertEquals(8.5, spawn.m_128459_("SpawnZ"));
        assertEquals(-1.5, spawn.m_128459_("InitMotZ"), 1e-9);

        TestWorld.tick(level, 8);
        // After 8 ticks the yaw must be within 15 degrees of the bearing yawTo gives toward the
        // arrow's current spot.
        assertEquals(yawTo(pillager, arrow.m_20185_(), arrow.m_20189_()), pillager.f_20885_, 15, "watches the arrow");
        assertEquals(0.5, pillager.m_20185_(), 1e-9, "stands still while watching");
        TestWorld.tick(level, 16);
        assertEquals(yawTo(pillager, 12.5, 8.5), pillager.f_20885_, 1, "looks at where it was shot from");
        // With a null target, offerAndTick only ticks; the walk may take up to 80 ticks.
        until(level, pillager, null, () -> pillager.m_20275_(12.5, 2.62, 8.5) < 3, 80);
        float yaw = pillager.f_20885_;
        java.util.Set<Integer> quarters = new java.util.HashSet<>();
        for (int t = 0; t < 60; t++) {
            TestWorld.tick(level, 1);
            // Each tick's change from the arrival yaw is put into one of four 90-degree quarters.
            // floorMod keeps negative changes in 0 to 3: a change of -100 gives floor(-1.11) = -2,
            // which becomes 2.
            quarters.add(Math.floorMod((int) Math.floor((pillager.f_20885_ - yaw) / 90), 4));
        }
        // Seeing all four quarters within 60 ticks means the head passed through every quarter of
        // a turn.
        assertEquals(4, quarters.size(), "a full turn");

        assertTrue(Math.sqrt(villager.m_20275_(12.5, 1, 8.5)) > before + 0.5, "the villager moved away from the shot");
    }

    /**
     * Uses atan2 of dz over dx in degrees minus 90, so a point along +z gives 0 and a point along
     * -x gives 90; the result is not wrapped.
     */
    static float yawTo(Mob mob, double x, double z) {
        return (float) Math.toDegrees(Math.atan2(z - mob.m_20189_(), x - mob.m_20185_())) - 90;
    }

    /**
     * Four arrows are shot past the zombie, 300 ticks apart. Before each shot the zombie is reset
     * to (0.5, 1, 0.5), with -90 passed to moveTo, m_5616_ and m_5618_. After the fourth it must
     * not move for 60 ticks but must show "!".
     */
    @Test
    void fourArrowsWithinTheWindowLeaveTheMobOnlyGlancing(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, -90);
        for (int i = 0; i < 4; i++) {
            zombie.moveTo(0.5, 1, 0.5, -90, 0);
            zombie.m_5616_(-90);
            zombie.m_5618_(-90);
            shoot(level, 5, 4, 0, -1);
            TestWorld.tick(level, 5);
            // 5 + 295 gives 300 ticks between shots. The last shot gets only its 5 ticks before x
            // and z are recorded.
            if (i < 3) TestWorld.tick(level, 295);
        }
        double x = zombie.m_20185_(), z = zombie.m_20189_();
        TestWorld.tick(level, 60);
        assertEquals(x, zombie.m_20185_(), 1e-9, "only glances, does not walk");
        assertEquals(z, zombie.m_20189_(), 1e-9);
        assertNotNull(marker(zombie, "!"), "the alert penalty shows");
    }

    /**
     * takes offers instantly, so each check here tests the range alone. At 25 blocks, the
     * pillager's day range of 32 passes. Crouching or rain gives 32 * 0.6 = 19.2 and fails. Night
     * gives 32 * (0.5 + 4 / 15 * 0.5) ≈ 20.3 and fails until light is placed.
     */
    @Test
    void rangeShrinksWithNightRainAndCrouchingAndGrowsWithLight(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, -90); // range 32 by day
        ServerPlayer player = TestWorld.player(level, 25, 1, 0);
        assertTrue(takes(pillager, player));
        player.setShiftKeyDown(true); // 32 * 0.6
        assertFalse(takes(pillager, player));
        player.setShiftKeyDown(false);
        level.setRaining(true); // 32 * 0.6
        assertFalse(takes(pillager, player));
        level.setRaining(false);
        level.setDayTime(13000); // sky light 4: 32 * (0.5 + 4 / 15 * 0.5)
        assertFalse(takes(pillager, player));
        // The light block goes one above the player's feet at x 25, which restores a range long
        // enough for 25 blocks.
        level.setBlockAndUpdate(new BlockPos(25, 2, 0), Blocks.LIGHT.m_49966_());
        assertTrue(takes(pillager, player));
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 3, -90); // no dynamic vision: 35 at night
        // At night this zombie takes a player 30 blocks away, beyond the pillager's reduced 20.3.
        assertTrue(takes(zombie, TestWorld.player(level, 30, 1, 3)));
        ServerPlayer invisible = TestWorld.player(level, 20, 1, 3);
        invisible.addEffect(new MobEffectInstance(MobEffects.f_19609_, 200)); // 35 * 0.1
        // 35 * 0.1 = 3.5, far short of 20 blocks.
        assertFalse(takes(zombie, invisible));
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            invisible.setItemSlot(slot, new ItemStack(Items.IRON_CHESTPLATE)); // 35 * (0.1 + 4 * 0.15)
        // 35 * (0.1 + 4 * 0.15) = 24.5, which reaches the invisible player 20 blocks away. All
        // four slots hold an iron chestplate.
        assertTrue(takes(zombie, invisible));
    }

    /** The ticks a zombie, offered a player 20 blocks east behind a stone block topped by the given one, reacts before it takes him. */
    static int reactionBehind(Path dir, net.minecraft.world.level.block.Block top) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, -90);
        ServerPlayer player = TestWorld.player(level, 20, 1, 0);
        // Stone at feet height at x 19 with the given block above it. OAK_SLAB fills part of that
        // upper block, while AIR leaves it open.
        level.setBlockAndUpdate(new BlockPos(19, 1, 0), Blocks.STONE.m_49966_());
        level.setBlockAndUpdate(new BlockPos(19, 2, 0), top.m_49966_());
        // The ticks this first until takes are dropped; only the second until's count is returned,
        // starting after the tick that entered COMBAT.
        until(level, zombie, player, () -> "COMBAT".equals(TestWorld.state(zombie)), 10); // its reaction's first tick
        return until(level, zombie, player, () -> zombie.m_5448_() == player, 100);
    }

    /**
     * The two calls differ only in the block on top. Each expected count leaves out the tick that
     * entered COMBAT.
     */
    @Test
    void halfHiddenTargetGivesPartialExposureAndALongerCappedReaction(@TempDir Path dir) {
        // Only the head shows over the wall: (20 - 5) / 30 * 60 = 30 ticks, / 0.2, capped at 70.
        assertEquals(70, reactionBehind(dir, Blocks.OAK_SLAB));
        // Head and shoulders over one block: (int) (30 / 0.6f) = 49.
        assertEquals(49, reactionBehind(dir, Blocks.AIR));
    }

    /**
     * m_146870_ on the zombie leaves the "!" stand without refreshes. The stand must survive 15
     * more ticks and be gone after 17, so it goes on the 16th or 17th tick.
     */
    @Test
    void markerStandGoesAfter15TicksWithoutARefresh(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        fight(level, zombie, TestWorld.player(level, 0, 1, 12));
        // One tick after COMBAT, as in the first test, so the "!" stand exists.
        TestWorld.tick(level, 1);
        ArmorStand alert = marker(zombie, "!");
        assertNotNull(alert);
        zombie.m_146870_(); // nobody refreshes it any more
        TestWorld.tick(level, 15);
        assertFalse(alert.isRemoved());
        TestWorld.tick(level, 2);
        assertTrue(alert.isRemoved());
    }
}
