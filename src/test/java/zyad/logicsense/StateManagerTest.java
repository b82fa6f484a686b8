package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;
import static zyad.logicsense.LogicsenseStateManager.BehaviorState.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Skeleton;

/** Issue 3: every behaviour ends in IDLE, so it can run again; and the state rules it rests on. */
class StateManagerTest {

    private static Skeleton woundedSkeleton(ServerLevel level, int x) {
        Skeleton skeleton = TestWorld.spawn(level, EntityType.SKELETON, x, 1, 0, 0);
        skeleton.hurt(new DamageSource(null, null), 12);
        return skeleton;
    }

    @Test
    void wolfReturnsToIdleAfterOneScentAndSmellsAgain(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Wolf wolf = TestWorld.spawn(level, EntityType.WOLF, 0, 1, 0, 0);
        Skeleton first = woundedSkeleton(level, 10);

        TestWorld.tickUntil(level, 10, () -> "SMELLING".equals(TestWorld.state(wolf)));
        TestWorld.tickUntil(level, 200, () -> "IDLE".equals(TestWorld.state(wolf)));
        assertTrue(wolf.m_20275_(10.5, 1, 0.5) < 4.0, "the wolf followed the scent");

        first.m_146870_();
        woundedSkeleton(level, -10);
        TestWorld.tickUntil(level, 10, () -> "SMELLING".equals(TestWorld.state(wolf)));
        assertEquals(-9.5, wolf.getPersistentData().m_128459_("SmellTargetX"), 0.01);
    }

    @Test
    void transitionRules(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Mob mob = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        CompoundTag data = mob.getPersistentData();

        // An unknown stored name counts as IDLE; asking for IDLE while idle is refused.
        data.m_128359_("ActiveBehavior", "NO_SUCH_STATE");
        assertFalse(LogicsenseStateManager.tryTransitionTo(mob, IDLE));
        assertTrue(LogicsenseStateManager.tryTransitionTo(mob, SOUND_INVESTIGATE));
        // A lower number wins, a higher one is refused, the same state is refused.
        assertTrue(LogicsenseStateManager.tryTransitionTo(mob, SMELLING));
        assertFalse(LogicsenseStateManager.tryTransitionTo(mob, CORPSE_CHECK));
        assertFalse(LogicsenseStateManager.tryTransitionTo(mob, SMELLING));
        assertTrue(LogicsenseStateManager.tryTransitionTo(mob, COMBAT));
        // Equal priority on a different state wins.
        assertTrue(LogicsenseStateManager.tryTransitionTo(mob, PANIC_FLEE));
        assertEquals("PANIC_FLEE", TestWorld.state(mob));
        // IDLE ends any state.
        assertTrue(LogicsenseStateManager.tryTransitionTo(mob, IDLE));
        assertEquals("IDLE", TestWorld.state(mob));
    }

    @Test
    void leavingAStateCleansItsKeysAndStopsTheMob(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Mob mob = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        CompoundTag data = mob.getPersistentData();
        assertTrue(LogicsenseStateManager.tryTransitionTo(mob, SMELLING));
        data.m_128347_("SmellTargetX", 5);
        data.m_128405_("SmallEventStage", 1);
        data.m_128347_("HitX", 3);
        mob.m_21573_().m_26519_(8, 1, 0, 1.0);

        assertTrue(LogicsenseStateManager.tryTransitionTo(mob, IDLE));
        assertFalse(data.m_128441_("SmellTargetX"));
        assertFalse(data.m_128441_("SmallEventStage"));
        assertTrue(data.m_128441_("HitX"), "keys of other states stay");
        assertTrue(mob.m_21573_().m_26571_());
    }
}
