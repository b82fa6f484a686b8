/*
 * Checks the smelling behaviour by ticking a TestWorld level and reading each mob's ActiveBehavior
 * through TestWorld.state. One test follows a wolf from picking up a wounded skeleton through its
 * search and back to IDLE. The others vary rain, roof, water, health and enemy type to find when a
 * mob does or does not smell. The smells helper gives ten ticks and then reports SMELLING, and
 * since it never resets state, a true result stays true for later calls on the same mob.
 */
package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** A smeller finds a wounded enemy, walks to where it was, turns a full circle and returns to IDLE, and can smell again. */
class SmellingTest {

    @Test
    void wolfSmellsWoundedSkeletonSearchesWhereItWasAndSmellsAgain(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Wolf wolf = TestWorld.spawn(level, EntityType.WOLF, 0, 1, 0, 0);
        Skeleton skeleton = TestWorld.spawn(level, EntityType.SKELETON, 10, 1, 0, 0);
        skeleton.setHealth(8);
        TestWorld.tick(level, 5);
        assertEquals("SMELLING", TestWorld.state(wolf));
        skeleton.moveTo(10.5, 1, 12.5, 0, 0); // it moves on; the wolf follows the old scent
        skeleton.setHealth(20);
        float yawBefore = 0;
        for (int t = 0; t < 100 && wolf.getPersistentData().m_128451_("SmallEventStage") == 1; t++) {
            TestWorld.tick(level, 1);
            yawBefore = wolf.m_146908_();
        }
        // The skeleton was spawned at (10, 1, 0), which TestWorld.spawn centres to (10.5, 0.5).
        // The wolf must end up within one block of that old spot, not the skeleton's new z of
        // 12.5.
        assertEquals(10.5, wolf.m_20185_(), 1.0);
        assertEquals(0.5, wolf.m_20189_(), 1.0);
        TestWorld.tick(level, 85);
        assertEquals("IDLE", TestWorld.state(wolf));
        // Over the 85 extra ticks, m_146908_ must grow by 360 with a tolerance of 5, so a turn
        // anywhere from 355 to 365 passes.
        assertEquals(360, wolf.m_146908_() - yawBefore, 5);
        // Back in IDLE it smells again: the skeleton, wounded once more where it stands now.
        skeleton.setHealth(8);
        TestWorld.tickUntil(level, 10, () -> "SMELLING".equals(TestWorld.state(wolf)));
        assertEquals(12.5, wolf.getPersistentData().m_128459_("SmellTargetZ"), 0.01);
    }

    @Test
    void wolfDoesNotSmellInRainBeyondRainRangeInWaterOrAtFullHealth(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Wolf wolf = TestWorld.spawn(level, EntityType.WOLF, 0, 1, 0, 0);
        // At 14 blocks, rain alone keeps the skeleton from being smelled. Once the rain is
        // blocked, it is within reach.
        Skeleton skeleton = TestWorld.spawn(level, EntityType.SKELETON, 14, 1, 0, 0);
        skeleton.setHealth(8);
        level.setRaining(true);
        assertFalse(smells(level, wolf));
        // The block at (14, 3, 0) sits over the skeleton's column at (14.5, 1, 0.5).
        level.setBlockAndUpdate(new BlockPos(14, 3, 0), Blocks.STONE.m_49966_()); // a roof keeps the rain off
        assertTrue(smells(level, wolf));

        // The first wolf is already SMELLING, so a fresh wolf is needed for a false result here to
        // mean anything.
        wolf = TestWorld.spawn(level, EntityType.WOLF, 0, 1, 0, 0);
        level.setRaining(false);
        level.setBlockAndUpdate(new BlockPos(14, 1, 0), Blocks.WATER.m_49966_());
        assertFalse(smells(level, wolf));
        level.setBlockAndUpdate(new BlockPos(14, 1, 0), Blocks.AIR.m_49966_());
        skeleton.setHealth(20);
        assertFalse(smells(level, wolf));
        skeleton.setHealth(10); // at the threshold (half its health) it is smelled
        assertTrue(smells(level, wolf));
    }

    /** The enemy rules: a zombie smells villagers and whoever hurt it, not other animals nor creative players. */
    @Test
    void zombieSmellsOnlyItsEnemies(@TempDir Path dir) {
        // Called only for its start-up and reset work; each case below builds its own ServerLevel.
        TestWorld.server(dir);
        assertTrue(zombieSmells(EntityType.VILLAGER, false));
        assertFalse(zombieSmells(EntityType.COW, false));
        assertTrue(zombieSmells(EntityType.COW, true));

        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        Mob zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 8, 1, 0);
        // The player is wounded below half health, so only the game mode decides the outcome.
        player.setHealth(4);
        player.setGameMode(GameType.CREATIVE);
        assertFalse(smells(level, zombie));
        player.setGameMode(GameType.SURVIVAL);
        assertTrue(smells(level, zombie));
    }

    /**
     * The target is placed 8 blocks east at 5 health. With hurtZombie set, it becomes the source
     * of 1 damage to the zombie, which is what makes even a cow count as an enemy.
     */
    private static boolean zombieSmells(EntityType<? extends LivingEntity> type, boolean hurtZombie) {
        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        TestWorld.floor(level, 12, Blocks.STONE);
        Mob zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        LivingEntity target = TestWorld.spawn(level, type, 8, 1, 0, 0);
        target.setHealth(5);
        if (hurtZombie) zombie.hurt(new DamageSource(target, target), 1);
        return smells(level, zombie);
    }

    private static boolean smells(ServerLevel level, Mob smeller) {
        TestWorld.tick(level, 10);
        return "SMELLING".equals(TestWorld.state(smeller));
    }
}
