/*
 * Tests the mod's mob AI in a simulated server level: they spawn mobs, kill or hurt them, advance
 * ticks, then read each mob's AI state string, its target, its position, persistent-data keys and
 * the sounds recorded on the level. The helpers dist, horns, fear and enemy read horizontal
 * distance, the count of illager horns played, and the stored fear level and enemy UUID. Most
 * checks run straight after a kill or hurt call, with no tick, so those reactions happen inside
 * that call.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;

/** Blood, alerts and horns, panic and shelter, allies, fear and neutral memory, witnesses; then the rules. */
class BrainTest {

    /**
     * Horizontal distance only; the height is ignored.
     */
    static double dist(Entity e, double x, double z) {
        return Math.hypot(e.m_20185_() - x, e.m_20189_() - z);
    }

    /**
     * Counts illager horns only; villager alerts use another sound and are not counted.
     */
    static long horns(ServerLevel level) {
        return level.playedSounds.stream().filter(s -> s.sound() == ModSounds.ALERT_ILLAGER.get()).count();
    }

    @Test
    void villagerPanicsAtVillagerBloodVindicatorInspectsIllagerBlood(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        // Killed with a null killer, so the blood is the only trace left.
        TestWorld.kill(TestWorld.spawn(level, EntityType.VILLAGER, 3, 1, 0, 0), null);
        TestWorld.kill(TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, -10, 0), null);
        // Spawned after the deaths, so they learn of them only by seeing the blood.
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 3, 1, 6, 180);
        Vindicator vindicator = TestWorld.spawn(level, EntityType.VINDICATOR, 0, 1, -16, 0);

        TestWorld.tick(level, 20);
        assertEquals("PANIC_FLEE", TestWorld.state(villager));
        assertEquals("CORPSE_CHECK", TestWorld.state(vindicator));
        TestWorld.tick(level, 30);
        // More than 10 blocks from the villager blood at (3.5, 0.5).
        assertTrue(dist(villager, 3.5, 0.5) > 10, "fled from the blood");
        assertTrue(dist(vindicator, 0.5, -9.5) <= 2, "walked to the blood");
        // Yaw 0 faces +z, toward the blood ahead of it.
        assertEquals(0f, vindicator.m_146908_(), 1e-3f, "stares at it");
        float seen = Float.NaN;
        boolean spun = false;
        // For up to 400 ticks, or until IDLE, the yaw must change between two ticks at least once,
        // while the vindicator never strays more than 2 blocks from the blood.
        for (int i = 0; i < 400 && !"IDLE".equals(TestWorld.state(vindicator)); i++) {
            TestWorld.tick(level, 1);
            if (!Float.isNaN(seen) && vindicator.m_146908_() != seen) spun = true;
            seen = vindicator.m_146908_();
            assertTrue(dist(vindicator, 0.5, -9.5) <= 2, "stays at the blood");
        }
        assertTrue(spun);
        assertEquals("IDLE", TestWorld.state(vindicator));

        // A villager's blood is no illager's: a vindicator that sees only that leaves it alone.
        ServerLevel nether = new ServerLevel(Level.NETHER);
        TestWorld.floor(nether, 8, Blocks.STONE);
        TestWorld.kill(TestWorld.spawn(nether, EntityType.VILLAGER, 0, 1, 4, 0), null);
        Vindicator onlyVillagerBlood = TestWorld.spawn(nether, EntityType.VINDICATOR, 0, 1, 0, 0);
        TestWorld.tick(nether, 20);
        // An empty state means no reaction at all.
        assertEquals("", TestWorld.state(onlyVillagerBlood));
    }

    @Test
    void pillagerAlertsIllagersWithOneHorn(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 3, 180);
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, 0);
        Vindicator near = TestWorld.spawn(level, EntityType.VINDICATOR, 4, 1, 0, 0);
        Witch witch = TestWorld.spawn(level, EntityType.WITCH, -4, 1, -2, 0);
        TestWorld.tick(level, 5);

        // The pillager taking the villager as its target is what starts the alert.
        pillager.m_6710_(villager);
        TestWorld.tick(level, 40);

        assertSame(villager, near.m_5448_());
        assertSame(villager, witch.m_5448_());
        // Two allies are alerted, but only one horn is played.
        assertEquals(1, horns(level));
        Level.PlayedSound horn = level.playedSounds.stream().filter(s -> s.sound() == ModSounds.ALERT_ILLAGER.get()).findFirst().get();
        // The horn plays at the pillager's position, at volume 2.0.
        assertEquals(pillager.m_20185_(), horn.x(), 1e-9);
        assertEquals(2.0f, horn.volume());
    }

    @Test
    void villagerHurtTwiceByPlayerMakesGolemPursueOnSecondAlert(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 0, 0);
        IronGolem golem = TestWorld.spawn(level, EntityType.IRON_GOLEM, 5, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 0, 1, 2);
        TestWorld.tick(level, 5);

        // The player hits and steps away (out of sight), then comes back 30 ticks later and hits again.
        villager.hurt(new DamageSource(player, player), 1);
        player.moveTo(100.5, 1, 100.5, 0, 0);
        // Thirty ticks pass between the first hit and the second.
        TestWorld.tick(level, 30);
        assertNull(golem.m_5448_(), "the first alert only makes the golem suspicious");
        assertNotEquals("CORPSE_CHECK", TestWorld.state(golem));

        player.moveTo(0.5, 1, 2.5, 0, 0);
        // The second hit makes the golem target the player at once, with no tick.
        villager.hurt(new DamageSource(player, player), 1);
        assertSame(player, golem.m_5448_());
        assertEquals("CORPSE_CHECK", TestWorld.state(golem));
        assertTrue(level.playedSounds.stream().anyMatch(s -> s.sound() == ModSounds.ALERT_VILLAGER.get()));
    }

    @Test
    void panickingVillagerFleesThroughDoorToGolemWaitsHidesThenIdle(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        // A three-high stone wall along z 5, from x -4 to 4; the oak door at x 0 is the only way
        // through to the golem at z 13.
        for (int x = -4; x <= 4; x++)
            for (int y = 1; y <= 3; y++) level.setBlockAndUpdate(new BlockPos(x, y, 5), Blocks.STONE.m_49966_());
        BlockPos door = new BlockPos(0, 1, 5);
        level.setBlockAndUpdate(door, Blocks.OAK_DOOR.m_49966_());
        level.setBlockAndUpdate(door.m_7494_(), Blocks.AIR.m_49966_());
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 0, 0);
        TestWorld.spawn(level, EntityType.IRON_GOLEM, 0, 1, 13, 0);
        TestWorld.tick(level, 5);
        // A villager dies within hearing: the other panics.
        TestWorld.kill(TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, -12, 0), null);
        // Checked with no tick, so the panic starts within the kill call.
        assertEquals("PANIC_FLEE", TestWorld.state(villager));

        boolean doorOpened = false, waited = false;
        int ticks = 0;
        // Ticks until ls_isHiding is set, giving up after 200 ticks, and notes whether the door
        // was ever open and whether WaitTimer ever rose above 0.
        while (!villager.getPersistentData().m_128471_("ls_isHiding") && ticks++ < 200) {
            TestWorld.tick(level, 1);
            doorOpened |= level.m_8055_(door).m_61143_(DoorBlock.OPEN);
            waited |= villager.getPersistentData().m_128451_("WaitTimer") > 0;
        }
        assertTrue(doorOpened, "opened the door on its way");
        assertFalse(level.m_8055_(door).m_61143_(DoorBlock.OPEN), "closed it behind");
        assertTrue(waited, "waited at the golem before hiding");
        assertTrue(dist(villager, 0.5, 13.5) <= 4, "hides by the golem");
        assertTrue(ticks > 100);
        // Still panicking while hiding; 100 more ticks end the panic and clear the flag.
        assertEquals("PANIC_FLEE", TestWorld.state(villager));
        TestWorld.tick(level, 100);
        assertEquals("IDLE", TestWorld.state(villager), "the panic ended");
        assertFalse(villager.getPersistentData().m_128471_("ls_isHiding"));
    }

    @Test
    void villagerHidingBehindItsDoorOpensItWhenThePanicEnds(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        BlockPos door = new BlockPos(1, 1, 0);
        // The door next to the villager starts open, and a bed lies two blocks along z.
        level.setBlockAndUpdate(door, Blocks.OAK_DOOR.m_49966_().m_61124_(DoorBlock.OPEN, true));
        level.setBlockAndUpdate(new BlockPos(0, 1, 2), Blocks.WHITE_BED.m_49966_());
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 0, 0);
        TestWorld.tick(level, 5);
        TestWorld.kill(TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, -12, 0), null);
        TestWorld.tickUntil(level, 40, () -> villager.getPersistentData().m_128471_("ls_isHiding"));
        // The door is shut while the villager hides and is opened again once it is IDLE.
        assertFalse(level.m_8055_(door).m_61143_(DoorBlock.OPEN), "shut while hiding");
        TestWorld.tickUntil(level, 300, () -> "IDLE".equals(TestWorld.state(villager)));
        assertTrue(level.m_8055_(door).m_61143_(DoorBlock.OPEN), "opened when the panic ended");
    }

    @Test
    void zombiesNeitherHurtNorTargetEachOther(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie a = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        Zombie b = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 2, 180);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 1, 1, 2, 180);
        TestWorld.tick(level, 5);

        b.hurt(new DamageSource(a, a), 5);
        // The hit from another zombie is cancelled, so health stays at the full 20.
        assertEquals(20f, b.m_21223_());
        a.m_6710_(b);
        // Targeting an ally is refused, which leaves no target.
        assertNull(a.m_5448_());
        a.m_6710_(villager);
        assertSame(villager, a.m_5448_(), "a non-ally in the same place is taken");
        villager.hurt(new DamageSource(a, a), 5);
        // Damage to the villager goes through: 20 - 5 = 15.
        assertEquals(15f, villager.m_21223_());
    }

    static int fear(Mob mob) {
        return mob.getPersistentData().m_128451_("ls_fearLevel");
    }

    static String enemy(Mob mob) {
        return mob.getPersistentData().m_128461_("ls_enemyUUID");
    }

    @Test
    void fearSpreadsAndDecaysIdleNeutralJoinsRemembersForgets(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        Villager scared = TestWorld.spawn(level, EntityType.VILLAGER, 10, 1, 10, 0);
        Villager ally = TestWorld.spawn(level, EntityType.VILLAGER, 14, 1, 10, 0);
        Villager far = TestWorld.spawn(level, EntityType.VILLAGER, 10, 1, -10, 0);
        Zombie other = TestWorld.spawn(level, EntityType.ZOMBIE, 12, 1, 12, 0);
        TestWorld.tick(level, 5);
        // One call raises the scared villager and the ally 4 blocks away to 1; the villager 20
        // blocks away stays at 0, and so does the zombie, although it is only about 2.8 blocks
        // away.
        BrainHandler.spreadFear(scared, level);
        assertEquals(1, fear(scared));
        assertEquals(1, fear(ally));
        assertEquals(0, fear(far));
        assertEquals(0, fear(other));
        // Each frightened villager passes it on again (every 100 ticks); it falls by 1 every 40 ticks.
        TestWorld.tick(level, 11);
        assertEquals(3, fear(scared));
        assertEquals(3, fear(ally));
        assertEquals(0, fear(far));
        TestWorld.tick(level, 300);
        assertEquals(0, fear(scared));
        assertEquals(0, fear(ally));

        IronGolem fighter = TestWorld.spawn(level, EntityType.IRON_GOLEM, -10, 1, -10, 0);
        IronGolem idle = TestWorld.spawn(level, EntityType.IRON_GOLEM, -4, 1, -10, 0);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, -10, 1, -7, 180);
        // The idle golem looks for a fight to join every 20 ticks; the fight starts just before its turn.
        TestWorld.tick(level, 20 - idle.f_19797_ % 20);
        fighter.m_6710_(zombie);
        TestWorld.tick(level, 1);
        assertSame(zombie, idle.m_5448_());
        // The joined enemy's UUID is stored as a string under ls_enemyUUID.
        assertEquals(zombie.m_20148_().toString(), enemy(idle));

        // Moved 190 blocks away on both axes, so the golem drops its target within 300 ticks.
        zombie.moveTo(200.5, 1, 200.5, 0, 0);
        TestWorld.tick(level, 300);
        assertNull(idle.m_5448_());
        assertEquals(zombie.m_20148_().toString(), enemy(idle), "remembered while unseen");
        TestWorld.tick(level, 120);
        // 420 ticks after the move, the stored UUID is cleared to the empty string.
        assertEquals("", enemy(idle), "forgotten after the timeout");
    }

    @Test
    void witnessesOfAKillPursueTheKillerOrPanic(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        Vindicator witness = TestWorld.spawn(level, EntityType.VINDICATOR, 0, 1, 0, 0);
        Vindicator victim = TestWorld.spawn(level, EntityType.VINDICATOR, 1, 1, 4, 0);
        Villager villagerWitness = TestWorld.spawn(level, EntityType.VILLAGER, 6, 1, 0, 0);
        Villager villagerVictim = TestWorld.spawn(level, EntityType.VILLAGER, 6, 1, 4, 0);
        // The player stands at (3.5, 7.5), between the two kills.
        ServerPlayer player = TestWorld.player(level, 3, 1, 7);
        TestWorld.tick(level, 5);

        TestWorld.kill(victim, player);
        TestWorld.kill(villagerVictim, player);
        assertSame(player, witness.m_5448_());
        assertEquals("PANIC_FLEE", TestWorld.state(villagerWitness));
        TestWorld.tick(level, 40);
        assertSame(player, witness.m_5448_(), "still after the killer");
        // More than 9 blocks from the player's spot after 40 ticks.
        assertTrue(dist(villagerWitness, 3.5, 7.5) > 9, "fled");
    }

    @Test
    void witnessWhoSeesOnlyTheCorpseWalksToItWhileAnAllyKeepsAlerting(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(100); // early, so the horn it plays leaves the next test's horn free
        Evoker evoker = TestWorld.spawn(level, EntityType.EVOKER, 0, 1, 0, 0);
        // Yaw 90 faces -x, roughly toward the player at (0, -12).
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 8, 1, -6, 90);
        Vindicator vindicator = TestWorld.spawn(level, EntityType.VINDICATOR, 0, 1, -6, 0); // its back to the player
        ServerPlayer player = TestWorld.player(level, 0, 1, -12);
        TestWorld.tick(level, 5);
        TestWorld.kill(evoker, player);
        assertSame(player, pillager.m_5448_());
        // The pillager targets the player at once, but the vindicator, facing away, gets no
        // target.
        assertNull(vindicator.m_5448_());
        // Up to 60 ticks for the vindicator to come within 2 blocks of the evoker's corpse at
        // (0.5, 0.5).
        TestWorld.tickUntil(level, 60, () -> dist(vindicator, 0.5, 0.5) < 2);
        assertSame(player, pillager.m_5448_(), "the pillager kept alerting");
    }

    @Test
    void alertReactionsFollowFactionSpeciesAndIntent(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        Villager hurt = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 0, 0);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 2, 180);
        Villager sameSpecies = TestWorld.spawn(level, EntityType.VILLAGER, -6, 1, 0, 0);
        WanderingTrader trader = TestWorld.spawn(level, EntityType.WANDERING_TRADER, 6, 1, 0, 0);
        IronGolem golem = TestWorld.spawn(level, EntityType.IRON_GOLEM, 0, 1, -6, 0);
        Pillager otherFaction = TestWorld.spawn(level, EntityType.PILLAGER, 6, 1, -6, 0);
        TestWorld.tick(level, 5);

        // A single hit from the zombie; each reaction below is checked with no tick after it.
        hurt.hurt(new DamageSource(zombie, zombie), 1);

        assertEquals("PANIC_FLEE", TestWorld.state(sameSpecies), "same species, defenseless");
        assertEquals("PANIC_FLEE", TestWorld.state(trader), "other species, fears the zombie");
        assertSame(zombie, golem.m_5448_(), "the protector takes the threat");
        // An empty state and no target: the pillager does not react to a villager's alert.
        assertEquals("", TestWorld.state(otherFaction));
        assertNull(otherFaction.m_5448_());
    }

    @Test
    void allyRulesCancelDamageWithinFactionsOnly(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Pillager pillager = TestWorld.spawn(level, EntityType.PILLAGER, 0, 1, 0, 0);
        Vindicator vindicator = TestWorld.spawn(level, EntityType.VINDICATOR, 1, 1, 0, 0);
        Villager villager = TestWorld.spawn(level, EntityType.VILLAGER, 0, 1, 1, 0);
        IronGolem golem = TestWorld.spawn(level, EntityType.IRON_GOLEM, 3, 1, 3, 0);

        vindicator.hurt(new DamageSource(pillager, pillager), 4);
        villager.hurt(new DamageSource(golem, golem), 4);
        // 24 is the vindicator's full health, so the pillager's 4 damage was cancelled.
        assertEquals(24f, vindicator.m_21223_(), "illagers are allies");
        assertEquals(20f, villager.m_21223_(), "a golem and a villager are allies");
        villager.hurt(new DamageSource(pillager, pillager), 4);
        // A pillager is no ally of a villager, so 20 - 4 = 16.
        assertEquals(16f, villager.m_21223_());
    }
}
