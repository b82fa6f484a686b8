package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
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
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import standin.Host;

/** Jobs 8, 9 and 10: noises reach listeners, who investigate, flee and hide, or (lazy ones) only glance. */
class HearingTest {
    private static final String IDLE = "IDLE", HEARD = "SOUND_INVESTIGATE", FLEE = "PANIC_FLEE";

    /** Ticks until the condition holds (at most max ticks) and returns the ticks taken; fails if it never holds. */
    private static int tickUntil(Level level, int max, BooleanSupplier done) {
        for (int t = 0; t <= max; t++) {
            if (done.getAsBoolean()) return t;
            TestWorld.tick(level, 1);
        }
        return fail("not within " + max + " ticks");
    }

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
        tickUntil(level, 25, () -> HEARD.equals(TestWorld.state(zombie)));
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
        tickUntil(level, 240, () -> IDLE.equals(TestWorld.state(zombie)));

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
        tickUntil(level, 10, () -> FLEE.equals(TestWorld.state(villager)));
        tickUntil(level, 40, () -> villager.m_20270_(golem) < 3);
        int waited = tickUntil(level, 150, () -> IDLE.equals(TestWorld.state(villager)));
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
        tickUntil(level, 10, () -> FLEE.equals(TestWorld.state(villager)));
        tickUntil(level, 20, () -> villager.m_20089_() == Pose.CROUCHING);
        assertTrue(villager.m_20185_() > 7, "x " + villager.m_20185_());
        assertFalse(level.m_8055_(new BlockPos(6, 1, 0)).m_61143_(DoorBlock.f_52727_));
        TestWorld.tick(level, 40);
        assertEquals(Pose.CROUCHING, villager.m_20089_());
        // The zombie comes round the wall where it can see the villager: it stands up, still fleeing.
        zombie.moveTo(12.5, 1, 4.5, 0, 0);
        tickUntil(level, 20, () -> villager.m_20089_() == Pose.STANDING);
        assertEquals(FLEE, TestWorld.state(villager));
    }

    @Test
    void illagersAreBornLazyInTurnLazyOnesOnlyGlance(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Pillager a = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, -2, 0), b = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 2, 0);
        TestWorld.tick(level, 20);
        ServerPlayer player = TestWorld.player(level, 10, 1, 0);
        player.setSprinting(true);
        TestWorld.tick(level, 5);
        player.setSprinting(false);
        assertEquals(HEARD, TestWorld.state(a));
        assertEquals(HEARD, TestWorld.state(b));
        TestWorld.tick(level, 50);
        // Exactly one of the two walks to the sound; the lazy one stays, turned toward it, and is IDLE after 80 ticks.
        Pillager lazy = a.m_20185_() == 0.5 ? a : b, busy = lazy == a ? b : a;
        assertEquals(0.5, lazy.m_20185_(), 1e-6);
        assertTrue(busy.m_20185_() > 3, "x " + busy.m_20185_());
        assertEquals(-90, lazy.f_20885_, 15);
        TestWorld.tick(level, 30);
        assertEquals(IDLE, TestWorld.state(lazy));

    }
}
