package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/** Noises reach listeners, who investigate, flee and hide, or (lazy ones) only glance. */
class HearingTest {
    private static final String IDLE = "IDLE", HEARD = "SOUND_INVESTIGATE", FLEE = "PANIC_FLEE";

    private static void set(Level level, int x, int y, int z, Block block) {
        level.setBlockAndUpdate(new BlockPos(x, y, z), block.m_49966_());
    }

    /** A fresh lit stone floor at game time 20 (past a new mob's 20-tick hearing gap). */
    private static ServerLevel floor() {
        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        TestWorld.floor(level, 24, Blocks.STONE);
        TestWorld.tick(level, 20);
        return level;
    }

    private static Zombie walkingZombie(ServerLevel level, int x, int z, int toX, int toZ) {
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, x, 1, z, 0);
        zombie.m_21573_().m_26519_(toX + 0.5, 1, toZ + 0.5, 1.0);
        return zombie;
    }

    @Test
    void zombieHearsSprintOnStoneFreezesWalksToTheSoundSearchesAndReturnsToIdle(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 12, 1, 0);
        player.setSprinting(true);
        TestWorld.tickUntil(level, 25, () -> HEARD.equals(TestWorld.state(zombie)));
        player.setSprinting(false);
        // Frozen for 20 ticks, looking toward the sound (+x is yaw -90).
        TestWorld.tick(level, 19);
        assertEquals(0.5, zombie.m_20185_(), 1e-6);
        assertEquals(-90, zombie.f_20885_, 1);
        // Then walks to within 3 blocks of it, stops and looks around in place.
        TestWorld.tick(level, 60);
        assertTrue(zombie.m_20185_() > 9.5 && zombie.m_21573_().m_26571_(), "x " + zombie.m_20185_());
        double x = zombie.m_20185_();
        float yaw = zombie.f_20885_;
        TestWorld.tick(level, 60);
        assertEquals(HEARD, TestWorld.state(zombie));
        assertEquals(x, zombie.m_20185_(), 1e-6);
        assertNotEquals(yaw, zombie.f_20885_, 1);
        TestWorld.tickUntil(level, 240, () -> IDLE.equals(TestWorld.state(zombie)));

        // On wool the same sprint is silent.
        ServerLevel wool = floor();
        TestWorld.floor(wool, 24, Blocks.WHITE_WOOL);
        Zombie other = TestWorld.spawn(wool, EntityType.ZOMBIE, 0, 1, 0, 0);
        TestWorld.player(wool, 12, 1, 0).setSprinting(true);
        TestWorld.tick(wool, 40);
        assertEquals("", TestWorld.state(other));
    }

    /** Zombies at near (east) and far (west) blocks from the origin; the action runs; says which of them heard it. */
    private static String heardBy(double near, double far, Consumer<ServerLevel> action) {
        ServerLevel level = floor();
        Zombie east = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 90), west = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, -90);
        east.moveTo(0.5 + near, 1, 0.5, 90, 0);
        west.moveTo(0.5 - far, 1, 0.5, -90, 0);
        action.accept(level);
        TestWorld.tick(level, 1);
        return (HEARD.equals(TestWorld.state(east)) ? "near" : "") + (HEARD.equals(TestWorld.state(west)) ? "far" : "");
    }

    @Test
    void breakingDoorsAndFallsAreHeardWithinTheirRadiiAndSneakingBreaksAreSilent(@TempDir Path dir) {
        TestWorld.server(dir);
        Consumer<ServerLevel> breakBlock = level -> {
            set(level, 0, 1, 0, Blocks.STONE);
            assertTrue(Host.breakBlock(TestWorld.player(level, 0, 1, 2), new BlockPos(0, 1, 0)));
        };
        assertEquals("near", heardBy(14, 16, breakBlock));
        assertEquals("", heardBy(14, 16, level -> {
            set(level, 0, 1, 0, Blocks.STONE);
            ServerPlayer player = TestWorld.player(level, 0, 1, 2);
            player.m_20124_(Pose.CROUCHING);
            Host.breakBlock(player, new BlockPos(0, 1, 0));
        }));
        assertEquals("near", heardBy(5, 7, level -> {
            set(level, 0, 1, 0, Blocks.OAK_DOOR);
            Host.useItemOn(TestWorld.player(level, 0, 1, 2), InteractionHand.MAIN_HAND, new BlockPos(0, 1, 0), Direction.SOUTH);
            assertTrue(level.m_8055_(new BlockPos(0, 1, 0)).m_61143_(DoorBlock.f_52727_));
        }));
        // A 10-block fall is heard at 15 + 0.7 x 10 = 22 blocks.
        assertEquals("near", heardBy(21, 23, level -> Host.fall(TestWorld.player(level, 0, 1, 0), 10)));
        assertEquals("", heardBy(2, 2, level -> Host.fall(TestWorld.player(level, 0, 1, 0), 3)));
    }

    @Test
    void villagerHearingZombieStepsFleesToAGolemAndWaitsByIt(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 0, 0);
        IronGolem golem = TestWorld.spawn(level, EntityType.IRON_GOLEM, 10, 1, 0, 0);
        TestWorld.tick(level, 20);
        walkingZombie(level, -6, 0, -6, 8);
        TestWorld.tickUntil(level, 10, () -> FLEE.equals(TestWorld.state(villager)));
        TestWorld.tickUntil(level, 40, () -> villager.m_20270_(golem) < 3);
        int waited = TestWorld.tickUntil(level, 150, () -> IDLE.equals(TestWorld.state(villager)));
        assertTrue(waited >= 80, "waited " + waited);
        assertTrue(villager.m_20270_(golem) < 3);
    }

    @Test
    void villagerWithoutGolemFleesHomeClosesTheDoorHidesCrouchingAndBreaksCoverWhenSeen(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        // A wall at x 6 with an open two-block door at z 0, and the home bed behind it.
        for (int z = -3; z <= 3; z++)
            for (int y = 1; y <= 3; y++) set(level, 6, y, z, z == 0 && y < 3 ? Blocks.OAK_DOOR : Blocks.STONE);
        for (int y = 1; y <= 2; y++) level.setBlockAndUpdate(new BlockPos(6, y, 0), Blocks.OAK_DOOR.m_49966_().m_61124_(DoorBlock.f_52727_, true));
        set(level, 9, 1, 0, Blocks.WHITE_BED);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 3, 1, 0, 0);
        villager.m_6274_().setMemory(MemoryModuleType.f_26359_, GlobalPos.of(Level.OVERWORLD, new BlockPos(9, 1, 0)));
        TestWorld.tick(level, 20);
        Zombie zombie = walkingZombie(level, -3, 0, -3, 8);
        TestWorld.tickUntil(level, 10, () -> FLEE.equals(TestWorld.state(villager)));
        TestWorld.tickUntil(level, 20, () -> villager.m_20089_() == Pose.CROUCHING);
        assertTrue(villager.m_20185_() > 7, "x " + villager.m_20185_());
        assertFalse(level.m_8055_(new BlockPos(6, 1, 0)).m_61143_(DoorBlock.f_52727_));
        TestWorld.tick(level, 40);
        assertEquals(Pose.CROUCHING, villager.m_20089_());
        // The zombie comes round the wall where it can see the villager: it stands up, still fleeing.
        Vec3 hid = villager.m_20182_(), seenFrom = new Vec3(12.5, 1, 4.5);
        zombie.moveTo(12.5, 1, 4.5, 0, 0);
        TestWorld.tickUntil(level, 20, () -> villager.m_20089_() == Pose.STANDING);
        assertEquals(FLEE, TestWorld.state(villager));
        // It runs off its hiding spot, away from where the zombie saw it.
        TestWorld.tick(level, 3);
        Vec3 now = villager.m_20182_();
        assertTrue(now.m_82554_(hid) > 1 && now.m_82554_(seenFrom) > hid.m_82554_(seenFrom) + 1, "at " + now);
    }

    /** Starts the mod in dir with `from` replaced by `to` in hearing.toml. */
    private static ServerLevel serverWith(Path dir, String from, String to) throws Exception {
        TestWorld.server(dir);
        ConfigFilesTest.edit(dir.resolve("config/logicsense/hearing.toml"), from, to);
        return TestWorld.server(dir);
    }

    /** A zombie walks by 6 blocks west of the villager; gives the shelter its flight picks, once it is over and 40 deaf ticks on. */
    private static String shelterFleeingAZombie(ServerLevel level, Villager villager, Zombie zombie) {
        zombie.moveTo(villager.m_20185_() - 6, 1, villager.m_20189_(), 0, 0);
        zombie.m_21573_().m_26519_(villager.m_20185_() - 6, 1, villager.m_20189_() + 8, 1.0);
        TestWorld.tickUntil(level, 10, () -> FLEE.equals(TestWorld.state(villager)));
        TestWorld.tick(level, 1);
        String shelter = villager.getPersistentData().m_128461_("ShelterType");
        zombie.moveTo(-40.5, 1, 0.5, 0, 0);
        zombie.m_21573_().m_26573_();
        TestWorld.tickUntil(level, 400, () -> IDLE.equals(TestWorld.state(villager)));
        TestWorld.tick(level, 40);
        return shelter;
    }

    @Test
    void aHomeWithDangerBesideItIsSkippedForTheSetDurationEvenAfterTheDangerLeaves(@TempDir Path dir) throws Exception {
        ServerLevel level = serverWith(dir, "shelterHouseIgnoreDuration = 600", "shelterHouseIgnoreDuration = 200");
        set(level, 9, 1, 0, Blocks.WHITE_BED);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 0, 0);
        villager.m_6274_().setMemory(MemoryModuleType.f_26359_, GlobalPos.of(Level.OVERWORLD, new BlockPos(9, 1, 0)));
        Creeper creeper = TestWorld.spawn(level, EntityType.CREEPER, 11, 1, 3, 0);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, -40, 1, 0, 0);
        TestWorld.tick(level, 20);
        // The creeper by the home sends the villager to a random spot instead; then it leaves.
        assertEquals("RANDOM", shelterFleeingAZombie(level, villager, zombie));
        creeper.moveTo(11.5, 1, 30.5, 0, 0);
        // The home stays skipped for a flight within the 200 ticks set, and is taken once they are over.
        assertEquals("RANDOM", shelterFleeingAZombie(level, villager, zombie));
        TestWorld.tick(level, 200);
        assertEquals("HOUSE", shelterFleeingAZombie(level, villager, zombie));
    }

    @Test
    void villagerWithNoGolemOrHomeFleesAwayFromTheSound(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, -4, 1, 0, 0);
        TestWorld.tick(level, 20);
        walkingZombie(level, -10, 0, -10, 8);
        TestWorld.tickUntil(level, 10, () -> FLEE.equals(TestWorld.state(villager)));
        TestWorld.tick(level, 10);
        assertTrue(villager.m_20185_() > -2.5, "away from the zombie at x -10, not from the origin: x " + villager.m_20185_());
    }

    /** A game started in dir where no illager is born lazy. */
    private static ServerLevel noneBornLazy(Path dir) throws Exception {
        return serverWith(dir, "lazyBornChance = 0.5", "lazyBornChance = 0.0");
    }

    /** Two pillagers at z -2 and 2 hear a player sprint 10 blocks east and are left 50 ticks. */
    private static List<Pillager> twoPillagersHearASprint(ServerLevel level) {
        List<Pillager> pillagers = List.of(TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, -2, 0), TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 2, 0));
        TestWorld.tick(level, 20);
        ServerPlayer player = TestWorld.player(level, 10, 1, 0);
        player.setSprinting(true);
        TestWorld.tick(level, 5);
        player.setSprinting(false);
        for (Pillager pillager : pillagers) assertEquals(HEARD, TestWorld.state(pillager));
        TestWorld.tick(level, 50);
        return pillagers;
    }

    @Test
    void illagersAreBornLazyByTheSetChanceLazyOnesOnlyGlance(@TempDir Path dir) throws Exception {
        // Chance 1: every pillager is born lazy; each stays, turned toward the sound, and is IDLE after 80 ticks.
        ServerLevel level = serverWith(dir, "lazyBornChance = 0.5", "lazyBornChance = 1.0");
        List<Pillager> lazy = twoPillagersHearASprint(level);
        for (Pillager pillager : lazy) {
            assertEquals(0.5, pillager.m_20185_(), 1e-6);
            assertEquals(-90, pillager.f_20885_, 15);
        }
        TestWorld.tick(level, 30);
        for (Pillager pillager : lazy) assertEquals(IDLE, TestWorld.state(pillager));

        // Chance 0: none is; both walk to the sound.
        for (Pillager pillager : twoPillagersHearASprint(noneBornLazy(dir.resolve("none"))))
            assertTrue(pillager.m_20185_() > 3, "x " + pillager.m_20185_());
    }

    /** A creative player (whom no mob sees) breaks a stone block at (x, 1, z). */
    private static void breakAt(ServerLevel level, int x, int z) {
        set(level, x, 1, z, Blocks.STONE);
        ServerPlayer player = TestWorld.player(level, x, 1, z + 1);
        player.setGameMode(GameType.CREATIVE);
        Host.breakBlock(player, new BlockPos(x, 1, z));
    }

    @Test
    void rainAndNearbyWaterShrinkTheReach(@TempDir Path dir) {
        TestWorld.server(dir);
        // A break is heard at 15 blocks; in rain at 15 x 0.6 = 9, beside water at 15 x 0.7 = 10.5.
        assertEquals("near", heardBy(8, 10, level -> {
            level.setRaining(true);
            breakAt(level, 0, 0);
        }));
        assertEquals("near", heardBy(12, 12, level -> {
            set(level, -13, 1, 0, Blocks.WATER);
            breakAt(level, 0, 0);
        }));
    }

    @Test
    void golemsInvestigateMonsterStepsVillagersFleeThemAndAnimalsFleeOnlyTheirAttacker(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        IronGolem golem = TestWorld.spawn(level, EntityType.IRON_GOLEM, 6, 1, 0, 0);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, -6, 1, 0, 0);
        Zombie other = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, -6, 0);
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 3, 1, -5, 0);
        Cow cow = TestWorld.spawn(level, EntityType.COW, -3, 1, -5, 0);
        TestWorld.tick(level, 20);
        walkingZombie(level, 0, 3, 0, 10);
        TestWorld.tickUntil(level, 12, () -> HEARD.equals(TestWorld.state(golem)));
        assertEquals(FLEE, TestWorld.state(villager));
        assertEquals("", TestWorld.state(other) + TestWorld.state(pillager) + TestWorld.state(cow));

        // A player's sprint: the cow he hit runs, an unhurt cow and the villager (there after the hit's alert) do not care.
        Cow hit = TestWorld.spawn(level, EntityType.COW, 15, 1, 15, 0);
        ServerPlayer player = TestWorld.player(level, 17, 1, 17);
        player.attack(hit);
        TestWorld.tick(level, 20);
        Cow calm = TestWorld.spawn(level, EntityType.COW, 15, 1, 19, 0);
        Villager listener = TestWorld.spawn(level, EntityType.VILLAGER, 19, 1, 15, 0);
        TestWorld.tick(level, 20);
        assertEquals("", TestWorld.state(hit));
        player.setSprinting(true);
        TestWorld.tickUntil(level, 6, () -> FLEE.equals(TestWorld.state(hit)));
        assertEquals("", TestWorld.state(calm) + TestWorld.state(listener));
    }

    @Test
    void aFarSoundWidensTheFollowRangeTo64ForTheWalkAndItIsRestoredAfter(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        IronGolem golem = TestWorld.spawn(level, EntityType.IRON_GOLEM, 0, 1, 0, 0);
        // Slabs round the landing spot hide it from the golem's eyes but do not block the walk.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) if (dx != 0 || dz != 0) set(level, 20 + dx, 1, dz, Blocks.OAK_SLAB);
        TestWorld.tick(level, 20);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 20, 1, 0, 0);
        Host.fall(zombie, 10); // heard at 22 blocks, beyond the golem's follow range of 16
        zombie.moveTo(20.5, 1, -60.5, 0, 0);
        TestWorld.tick(level, 1);
        assertEquals(HEARD, TestWorld.state(golem));
        assertEquals(64, golem.m_21051_(Attributes.f_22277_).m_22135_());
        TestWorld.tickUntil(level, 150, () -> golem.m_20275_(20.5, 1, 0.5) < 9);
        TestWorld.tickUntil(level, 300, () -> IDLE.equals(TestWorld.state(golem)));
        assertEquals(16, golem.m_21051_(Attributes.f_22277_).m_22135_());
    }

    /** A creative player (whom no mob sees) lands from a 10-block fall at (x, 1, z): heard at 22 blocks. */
    private static void landAt(ServerLevel level, int x, int z) {
        ServerPlayer player = TestWorld.player(level, x, 1, z);
        player.setGameMode(GameType.CREATIVE);
        Host.fall(player, 10);
    }

    @Test
    void anUnreachableSoundBehindAWallIsWatchedFromAVantagePointOrIgnored(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        TestWorld.wall(level, 5, -3, 0, Blocks.STONE);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        TestWorld.tick(level, 20);
        landAt(level, 8, 0);
        TestWorld.tick(level, 1);
        assertEquals(HEARD, TestWorld.state(zombie));
        TestWorld.tick(level, 19);
        assertEquals(0.5, zombie.m_20185_(), 1e-6); // frozen
        // Then it walks toward the open end of the wall, to a spot that sees the landing spot, not round the wall.
        TestWorld.tick(level, 3);
        TestWorld.tickUntil(level, 80, () -> zombie.m_21573_().m_26571_());
        Vec3 at = zombie.m_20182_();
        assertTrue(at.f_82479_ > 2 && at.f_82479_ < 5 && at.f_82481_ > 1, "at " + at);
        assertEquals(HEARD, TestWorld.state(zombie));

        // Behind a wall with no vantage point within 12 blocks the sound is ignored.
        ServerLevel walled = floor();
        TestWorld.wall(walled, 5, -20, 20, Blocks.STONE);
        Zombie other = TestWorld.spawn(walled, EntityType.ZOMBIE, 0, 1, 0, 0);
        landAt(walled, 8, 0);
        TestWorld.tick(walled, 1);
        assertEquals("", TestWorld.state(other));
    }

    @Test
    void aMobHearsAtMostOnceIn20TicksAndIsDeafFor40TicksAfterASearch(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir); // game time 0, so nothing is heard before 20
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        TestWorld.tick(level, 10);
        breakAt(level, 0, 8);
        TestWorld.tick(level, 10);
        assertEquals("", TestWorld.state(zombie));
        breakAt(level, 0, 8);
        TestWorld.tick(level, 1);
        assertEquals(HEARD, TestWorld.state(zombie));
        TestWorld.tickUntil(level, 400, () -> IDLE.equals(TestWorld.state(zombie)));
        TestWorld.tick(level, 20);
        breakAt(level, 0, -8);
        TestWorld.tick(level, 1);
        assertEquals(IDLE, TestWorld.state(zombie));
        TestWorld.tick(level, 19);
        breakAt(level, 0, -8);
        TestWorld.tick(level, 1);
        assertEquals(HEARD, TestWorld.state(zombie));
    }

    /** Four arrows land on the floor about 5 blocks from (0, 1, 0), 30 ticks apart; the pillager is put back before each. */
    private static void fourArrowsLandNear(ServerLevel level, Pillager pillager) {
        TestWorld.tick(level, 20);
        for (int i = 0; i < 4; i++) {
            pillager.moveTo(0.5, 1, 0.5, 90, 0);
            ServerPlayer shooter = TestWorld.player(level, 1, 1, 8);
            Arrow arrow = new Arrow(level, shooter);
            arrow.shoot(5, -1.6, -8, 1.5F, 0);
            level.m_7967_(arrow);
            shooter.moveTo(1.5, 1, 60.5, 0, 0);
            TestWorld.tick(level, 30);
        }
        TestWorld.tick(level, 100); // the arrows are old news
    }

    @Test
    void theFourthArrowLandingNearAnIllagerInTheWindowMakesItOnlyGlance(@TempDir Path dir) throws Exception {
        ServerLevel level = noneBornLazy(dir);
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, 90);
        fourArrowsLandNear(level, pillager);
        TestWorld.tickUntil(level, 200, () -> IDLE.equals(TestWorld.state(pillager)));
        pillager.moveTo(0.5, 1, 0.5, 90, 0);
        breakAt(level, 8, 0);
        TestWorld.tick(level, 1);
        assertEquals(HEARD, TestWorld.state(pillager));
        TestWorld.tick(level, 60);
        assertEquals(0.5, pillager.m_20185_(), 1e-6, "only glances");
        assertEquals(-90, pillager.f_20885_, 15);
        TestWorld.tickUntil(level, 20, () -> IDLE.equals(TestWorld.state(pillager)));
    }

    @Test
    void arrowsHeardFromAStoneCellMakeAnIllagerLazyToo(@TempDir Path dir) throws Exception {
        ServerLevel level = noneBornLazy(dir);
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, 90);
        TestWorld.wall(level, -1, -1, 1, Blocks.STONE);
        TestWorld.wall(level, 1, -1, 1, Blocks.STONE);
        for (int y = 1; y <= 3; y++) {
            set(level, 0, y, -1, Blocks.STONE);
            set(level, 0, y, 1, Blocks.STONE);
        }
        fourArrowsLandNear(level, pillager); // outside the cell
        pillager.moveTo(0.5, 1, -10.5, 90, 0); // out in the open
        breakAt(level, 8, -10);
        TestWorld.tick(level, 1);
        assertEquals(HEARD, TestWorld.state(pillager));
        TestWorld.tick(level, 60);
        assertEquals(0.5, pillager.m_20185_(), 1e-6, "only glances");
    }
}
