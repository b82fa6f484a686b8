/*
 * Tests the mod's additions in a simulated server level. Each test spawns mobs and players with
 * TestWorld, triggers blasts, arrows and attacks through Host and direct calls, advances ticks,
 * then checks AI state strings, positions, placed light blocks and health. Tests that switch an
 * AdditionsConfig option set it back at their end, because the handles are static and every later
 * test reads them.
 */
package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

/** Explosions, the guard post, the torch guard, arrows through glass and the backstab. */
class AdditionsTest {

    /** The torch guard keeps its lights in a static map by mob UUID; a level unload clears it between tests. */
    @AfterEach
    void clearTorchLights() {
        // A new overworld level object is enough here: the torch tests all run in the overworld,
        // and unloading this level clears their lights.
        Host.unloadLevel(new ServerLevel(Level.OVERWORLD));
    }

    // ---- explosions ----

    @Test
    void blastDrawsZombieToItAndDrivesCowAwayUnlessOff(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 6, 1, 0, 0);
        Cow cow = TestWorld.spawn(level, EntityType.COW, -6, 1, 0, 0);
        // Power 4 at the block centre gives a default reach of 4 * 8 = 32 blocks, so both mobs,
        // about 6 blocks away, hear it.
        Host.explode(level, 0.5, 1, 0.5, 4);
        TestWorld.tick(level, 12);
        assertEquals("EXPLOSION_RECON", TestWorld.state(zombie));
        // it goes to the edge of the blasted floor nearest to it (x 4), not to the centre (x 0.5)
        assertEquals(4, zombie.m_20185_(), 0.8);
        float yaw = zombie.m_146908_();
        TestWorld.tick(level, 70);
        // The yaw must grow by at least 100 degrees over 70 ticks, which shows the zombie turning
        // to scan during recon.
        assertTrue(zombie.m_146908_() - yaw >= 100, "looks around");
        // The cow started at x -5.5 and has to end beyond -10, so it was driven more than 4.5
        // blocks further from the blast.
        assertTrue(cow.m_20185_() < -10, "cow x " + cow.m_20185_());
        TestWorld.tick(level, 90);
        // By this point 172 ticks have passed, and both reactions have ended in IDLE.
        assertEquals("IDLE", TestWorld.state(zombie));
        assertEquals("IDLE", TestWorld.state(cow));

        level = TestWorld.server(dir);
        AdditionsConfig.ENABLE_EXPLOSION_REACTIONS.set(false);
        zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 6, 1, 0, 0);
        cow = TestWorld.spawn(level, EntityType.COW, -6, 1, 0, 0);
        Host.explode(level, 0.5, 1, 0.5, 4);
        TestWorld.tick(level, 40);
        // With reactions off, both mobs are still exactly at their spawn centres, 6.5 and -5.5,
        // after 40 ticks.
        assertEquals(6.5, zombie.m_20185_(), 1e-6);
        assertEquals(-5.5, cow.m_20185_(), 1e-6);
        AdditionsConfig.ENABLE_EXPLOSION_REACTIONS.set(true);
    }

    @Test
    void blastLeavesAMobOnATouchSearchOrAScentToIt(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 6, 1, 0, 0);
        TestWorld.wall(level, 9, -1, 1, Blocks.STONE);
        ServerPlayer player = TestWorld.player(level, 12, 1, 0);
        zombie.hurt(new DamageSource(player, player), 1); // from behind the wall
        Mob husk = TestWorld.spawn(level, EntityType.HUSK, -6, 1, 0, 0);
        // A villager set to 4 health, 12 blocks along z from the husk, is what the husk smells.
        TestWorld.spawn(level, EntityType.VILLAGER, -6, 1, 12, 0).setHealth(4);
        TestWorld.tick(level, 5);
        assertEquals("TOUCH_RECON", TestWorld.state(zombie));
        assertEquals("SMELLING", TestWorld.state(husk));
        // No tick runs before the next asserts, so they check the states left by the explode call
        // itself: a busy mob keeps its touch search or its scent.
        Host.explode(level, 0.5, 1, 0.5, 4);
        assertEquals("TOUCH_RECON", TestWorld.state(zombie));
        assertEquals("SMELLING", TestWorld.state(husk));
    }

    /** Hearing reach is the radius times 8 around the blast; a blast that breaks nothing is heard from its own block. */
    @Test
    void blastIsHeardWithinRadiusTimesEight(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        // At power 1 the reach is 8 blocks from block (0, 1, 0): this zombie, at x 7.5, is 7
        // blocks off and inside the reach.
        Zombie near = TestWorld.spawn(level, EntityType.ZOMBIE, 7, 1, 0, 0);
        // At x -9.5 this zombie is 10 blocks from the blast block, outside the reach of 8.
        Zombie far = TestWorld.spawn(level, EntityType.ZOMBIE, -10, 1, 0, 0);
        Host.explode(level, 0.5, 1.6, 0.5, 1); // touches no block: the blast area is block (0, 1, 0)
        TestWorld.tick(level, 60);
        // The near zombie ends within 1.8 of x 1, next to the blast block.
        assertEquals(1, near.m_20185_(), 1.8);
        // An empty state means the far zombie never entered any reaction.
        assertEquals("", TestWorld.state(far));
    }

    // ---- guard post ----

    @Test
    void pillagerDrawnOffReturnsToItsPostAfterIdleWait(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Mob pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, 0);
        // One tick at the spawn point before the blast; this point at (0.5, 1, 0.5) is the post
        // checked at the end.
        TestWorld.tick(level, 1);
        // Power 3 is heard up to 24 blocks away; the blast is 12 blocks from the post.
        Host.explode(level, 12.5, 1, 0.5, 3);
        TestWorld.tick(level, 400); // recon ends well within 150 ticks; it then waits at least 300
        assertEquals("IDLE", TestWorld.state(pillager));
        assertTrue(pillager.m_20185_() > 7, "still at the blast, x " + pillager.m_20185_());
        TestWorld.tick(level, 500);
        assertTrue(pillager.m_20275_(0.5, 1, 0.5) <= 9, "back at its post, x " + pillager.m_20185_());
    }

    // ---- torch guard ----

    @Test
    void pillagerCarriesLightAtNightUntilRain(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        // The torch guard only lights at night, and this test sets day time 13000 for that.
        level.setDayTime(13000);
        Mob pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, 0);
        TestWorld.tick(level, 5);
        // The light block sits one above the pillager's feet.
        assertEquals(java.util.List.of(new BlockPos(0, 2, 0)), lights(level));
        // The pillager is sent to x 6.5, to check that the light moves with it and is not left at
        // its old spot.
        pillager.m_21573_().m_26519_(6.5, 1, 0.5, 1.0);
        TestWorld.tick(level, 40);
        assertEquals(java.util.List.of(pillager.m_20183_().m_7494_()), lights(level));
        level.setRaining(true);
        // A single tick of rain is enough to put the light out.
        TestWorld.tick(level, 1);
        assertEquals(java.util.List.of(), lights(level));
    }

    @Test
    void waterDeathLeavingAndUnloadPutTheLightOut(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setDayTime(13000);
        Mob[] p = new Mob[4];
        // Pillagers at x -12, -4, 4 and 12, eight blocks apart, so each has its own light and all
        // of them fall inside the box that lights scans.
        for (int i = 0; i < 4; i++) p[i] = TestWorld.spawn(level, EntityType.PILLAGER, i * 8 - 12, 1, 0, 0);
        TestWorld.tick(level, 5);
        assertEquals(4, lights(level).size());
        level.setBlockAndUpdate(p[0].m_20183_(), Blocks.WATER.m_49966_()); // water up to its chest
        TestWorld.tick(level, 1);
        assertEquals(3, lights(level).size());
        // These two asserts follow the death and the discard with no tick, so each light goes out
        // in the same call.
        p[1].hurt(new DamageSource(null, null), 100);
        assertEquals(2, lights(level).size());
        p[2].m_146870_();
        assertEquals(1, lights(level).size());
        ServerLevel nether = new ServerLevel(Level.NETHER);
        TestWorld.floor(nether, 4, Blocks.STONE);
        nether.setDayTime(13000);
        nether.random.nextLong(); // a UUID of its own, not that of the overworld's first pillager
        Mob netherPillager = TestWorld.spawn(nether, EntityType.PILLAGER, 0, 1, 0, 0);
        TestWorld.tick(nether, 5);
        // Unloading the overworld removes its lights only; the Nether pillager's light is checked
        // afterwards.
        Host.unloadLevel(level);
        assertEquals(0, lights(level).size());
        // The other level keeps its torch: the light still follows its pillager, none is left behind.
        netherPillager.moveTo(3.5, 1, 0.5, 0, 0);
        TestWorld.tick(nether, 5);
        // After the move to x 3.5 the only light is at (3, 2, 0), so the one at (0, 2, 0) was
        // removed.
        assertEquals(java.util.List.of(new BlockPos(3, 2, 0)), lights(nether));
        Host.unloadLevel(nether);
        assertEquals(0, lights(nether).size());
    }

    /** The light turns on at a brightness of 7 or less and stays on while fewer than 4 of 8 points around read 11 or more. */
    @Test
    void torchTurnOnAndStayOnThresholds(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setDayTime(13000);
        level.setBlockAndUpdate(new BlockPos(0, 8, 0), Blocks.GLOWSTONE.m_49966_()); // reads 8 at the feet
        TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, 0);
        // Ten ticks allow the turn-on check to run; a reading of 8 keeps the light off.
        TestWorld.tick(level, 10);
        assertEquals(0, lights(level).size());
        level.setBlockAndUpdate(new BlockPos(0, 8, 0), Blocks.AIR.m_49966_());
        level.setBlockAndUpdate(new BlockPos(0, 9, 0), Blocks.GLOWSTONE.m_49966_()); // reads 7
        TestWorld.tick(level, 10);
        assertEquals(1, lights(level).size());

        // Four points on the ground about 5 blocks from the pillager; lighting the fourth makes
        // four bright points.
        BlockPos[] ring = {new BlockPos(5, 1, 0), new BlockPos(-5, 1, 0), new BlockPos(0, 1, 5), new BlockPos(3, 1, 3)};
        for (int i = 0; i < 3; i++) level.setBlockAndUpdate(ring[i], Blocks.GLOWSTONE.m_49966_());
        // With three bright points, fewer than four, the light stays on for 80 ticks.
        TestWorld.tick(level, 80);
        assertEquals(1, lights(level).size());
        level.setBlockAndUpdate(ring[3], Blocks.GLOWSTONE.m_49966_());
        TestWorld.tick(level, 40);
        // The fourth bright point puts the light out within 40 ticks.
        assertEquals(0, lights(level).size());
    }

    /**
     * Returns the light blocks in the box from (-12, 0, -4) to (12, 4, 4) in scan order, so a
     * one-element result can be compared to a List.of position.
     */
    private static java.util.List<BlockPos> lights(Level level) {
        java.util.List<BlockPos> found = new java.util.ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(-12, 0, -4), new BlockPos(12, 4, 4)))
            if (level.m_8055_(p).m_60713_(Blocks.LIGHT)) found.add(p.m_7949_());
        return found;
    }

    // ---- arrows and glass ----

    @Test
    void arrowBreaksGlassAndIsUsedUpButNotStoneOrWhenOff(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        // Glass at (4, 1, 0): the arrow is removed and the block becomes air.
        assertTrue(shoot(level, Blocks.GLASS, 0).isRemoved());
        assertTrue(level.m_8055_(new BlockPos(4, 1, 0)).m_60795_());
        // Stone in the z 3 row stays in place and the arrow is not removed.
        assertFalse(shoot(level, Blocks.STONE, 3).isRemoved());
        assertTrue(level.m_8055_(new BlockPos(4, 1, 3)).m_60713_(Blocks.STONE));
        AdditionsConfig.ENABLE_ARROW_BREAK_GLASS.set(false);
        // With breaking off, the glass in the z -3 row remains and the arrow is not removed.
        assertFalse(shoot(level, Blocks.GLASS, -3).isRemoved());
        assertTrue(level.m_8055_(new BlockPos(4, 1, -3)).m_60713_(Blocks.GLASS));
        // Reset, since the handle is shared by every later test.
        AdditionsConfig.ENABLE_ARROW_BREAK_GLASS.set(true);
    }

    /** Any block named glass breaks (panes too); with consuming off the arrow flies on. */
    @Test
    void glassPaneBreaksAndArrowKeptWhenConsumeOff(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        AdditionsConfig.CONSUME_ARROW_ON_GLASS_BREAK.set(false);
        // With consuming off, the pane still breaks but the arrow is kept.
        assertFalse(shoot(level, Blocks.GLASS_PANE, 0).isRemoved());
        assertTrue(level.m_8055_(new BlockPos(4, 1, 0)).m_60795_());
        AdditionsConfig.CONSUME_ARROW_ON_GLASS_BREAK.set(true);
    }

    private static Arrow shoot(ServerLevel level, Block block, int z) {
        // Each call uses its own z row, so shots made in one level do not hit each other's blocks.
        level.setBlockAndUpdate(new BlockPos(4, 1, z), block.m_49966_());
        Arrow arrow = new Arrow(level, 0.5, 1.5, z + 0.5);
        // Shot along +x at speed 1.5 with no inaccuracy, straight at the block 3.5 blocks ahead;
        // five ticks are enough for it to get there.
        arrow.shoot(1, 0, 0, 1.5F, 0);
        level.m_7967_(arrow);
        TestWorld.tick(level, 5);
        return arrow;
    }

    // ---- backstab ----

    @Test
    void swordHitFromBehindWithinRangeDealsFiveTimes(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        ServerPlayer player = TestWorld.player(level, 0, 1, -2);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        assertEquals(30, damage(level, player, -2), 1e-4); // (1 + 5) * 5 from behind
        assertEquals(6, damage(level, player, 2), 1e-4); // from the front
        assertEquals(6, damage(level, player, -3), 1e-4); // from behind but too far (9 > 6)
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(1, damage(level, player, -2), 1e-4); // bare-handed
    }

    /** A golem facing +z is hit by the player standing dz blocks away along z. */
    private static float damage(ServerLevel level, ServerPlayer player, int dz) {
        IronGolem golem = TestWorld.spawn(level, EntityType.IRON_GOLEM, 0, 1, 0, 0);
        // Negative dz puts the player behind the golem: dz -2 is a squared distance of 4, inside
        // the default 6, and dz -3 is 9, outside it.
        player.moveTo(0.5, 1, 0.5 + dz, 0, 0);
        float before = golem.m_21223_();
        player.attack(golem);
        // The golem is discarded after each hit, so the next call spawns a new one at full health.
        golem.m_146870_();
        // Health lost, for example 100 - 70 = 30 for a backstab.
        return before - golem.m_21223_();
    }
}
