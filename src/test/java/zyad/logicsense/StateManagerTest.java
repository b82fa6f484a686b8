package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;
import static zyad.logicsense.LogicsenseStateManager.BehaviorState.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** The state rules every behaviour rests on (IDLE ends any state, so a behaviour can run again). */
class StateManagerTest {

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
