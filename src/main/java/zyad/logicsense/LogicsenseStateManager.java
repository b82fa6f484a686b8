package zyad.logicsense;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

// this class manages the logicsense states and to know who's in combat or other states.
public class LogicsenseStateManager {

    /**
     * Lower priority numbers win. COMBAT and PANIC_FLEE share 1, so either can replace the other,
     * while IDLE at 10 yields to every other state; a request for IDLE ends whichever state is
     * active.
     */
    public enum BehaviorState {
        COMBAT(1, Category.EXCLUSIVE),
        PANIC_FLEE(1, Category.EXCLUSIVE),
        TOUCH_RECON(2, Category.EXCLUSIVE),
        PROJ_RECON(2, Category.EXCLUSIVE),
        SMELLING(3, Category.EXCLUSIVE),
        CORPSE_CHECK(4, Category.EXCLUSIVE),
        EXPLOSION_RECON(5, Category.EXCLUSIVE),
        SOUND_INVESTIGATE(6, Category.EXCLUSIVE), 
        IDLE(10, Category.EXCLUSIVE);

        public final int priority;
        public final Category category;

        BehaviorState(int priority, Category category) {
            this.priority = priority;
            this.category = category;
        }
    }

    public enum Category { EXCLUSIVE, PARALLEL }

    public static boolean tryTransitionTo(Mob mob, BehaviorState newState) {
        CompoundTag data = mob.getPersistentData();
        String currentStateName = data.m_128461_("ActiveBehavior");
        // An empty or unrecognised stored name counts as IDLE, so any state other than IDLE can
        // take over.
        BehaviorState currentState = BehaviorState.IDLE;

        try {
            if (!currentStateName.isEmpty()) currentState = BehaviorState.valueOf(currentStateName);
        } catch (IllegalArgumentException e) {
            currentState = BehaviorState.IDLE;
        }

        // Parallel states are accepted without being stored and without cleanup, so the active
        // exclusive behavior stays as it is.
        if (newState.category == Category.PARALLEL) return true;

        // A lower number, or an equal number on a different state, replaces the current one, and
        // IDLE ends any other state. For example, SMELLING (3) is refused during COMBAT (1), and
        // asking for the state already active returns false.
        boolean canOverride = (newState.priority < currentState.priority)
                || (newState.priority == currentState.priority && newState != currentState)
                || (newState == BehaviorState.IDLE && currentState != BehaviorState.IDLE);

        if (canOverride) {
            // Cleanup runs while the old name is still stored, then the new name is written.
            performCleanup(mob, currentState, newState);
            data.m_128359_("ActiveBehavior", newState.name());
            return true;
        }
        return false;
    }

	/**
	 * Vacuums up transient NBT keys when a mob leaves a state.
	 * @param mob The mob whose state is changing.
	 * @param oldState The state being vacated (resets logic triggers).
	 * @param newState The state being entered.
	 */
	private static void performCleanup(Mob mob, BehaviorState oldState, BehaviorState newState) {
		if (oldState == newState) return;
		CompoundTag data = mob.getPersistentData();
		// Reset AI navigation left over from the old state
		mob.m_21573_().m_26573_();
		// Each case resets only the keys of the state being left. IDLE and COMBAT have no keys
		// here, so leaving them changes no data.
		switch (oldState) {
			case SMELLING -> {
				data.m_128379_("BigEventActive", false);
				data.m_128473_("SmallEventStage");
				data.m_128473_("SmellTargetX");
				data.m_128473_("SmellTargetY");
				data.m_128473_("SmellTargetZ");
				data.m_128473_("SmellTargetEyeY");
			}
			case PROJ_RECON -> {
				data.m_128405_("ProjReactionState", 0);
				data.m_128405_("ProjTimer", 0);
				data.m_128473_("ProjEntityId");
				data.m_128473_("ProjX"); data.m_128473_("ProjY"); data.m_128473_("ProjZ");
				data.m_128473_("ProjSourceX"); data.m_128473_("ProjSourceY"); data.m_128473_("ProjSourceZ");
			}
			case TOUCH_RECON -> {
				data.m_128379_("IsSearching", false);
				data.m_128379_("IsInvestigating", false);
				data.m_128473_("HitX"); data.m_128473_("HitY"); data.m_128473_("HitZ");
				data.m_128473_("SearchStartTime");
				data.m_128473_("InvestigateStartTime");
			}
			case SOUND_INVESTIGATE -> {
				data.m_128405_("HearState", 0);
				data.m_128405_("HearTimer", 0);
				data.m_128379_("HasBlindSpot", false);
				
				data.m_128473_("BlindX"); 
				data.m_128473_("BlindY"); 
				data.m_128473_("BlindZ");
				data.m_128473_("SoundX"); 
				data.m_128473_("SoundY"); 
				data.m_128473_("SoundZ");
				data.m_128473_("HearSourceUUID"); 

				data.m_128405_("SearchTicks", 0);
				data.m_128405_("SearchState", 0);
				
				data.m_128473_("LXP");
        		data.m_128473_("LYP");
        		data.m_128473_("LZP");
			}
			case EXPLOSION_RECON -> {
				data.m_128473_("ExpActive");
				data.m_128473_("ExpMode");
				data.m_128473_("ExpTime");
				data.m_128473_("ExpWait");
				data.m_128473_("EX"); data.m_128473_("EY"); data.m_128473_("EZ");
				data.m_128473_("ESp");
			}
			case CORPSE_CHECK -> {
                data.m_128405_("ls_pursuitTicks", 0);
                data.m_128405_("ls_investigatePhase", 0);
                data.m_128405_("ls_investigateTicks", 0);

                data.m_128473_("ls_pursuitX"); 
                data.m_128473_("ls_pursuitY"); 
                data.m_128473_("ls_pursuitZ");
            }
            case PANIC_FLEE -> {
                data.m_128405_("ls_panicTicks", 0);
                data.m_128379_("ls_isHiding", false);

                data.m_128473_("ls_dangerX"); 
                data.m_128473_("ls_dangerY"); 
                data.m_128473_("ls_dangerZ");
            }
			default -> {}
		}
	}
}
