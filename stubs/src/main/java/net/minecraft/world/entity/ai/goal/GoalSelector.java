// Stand-in for Minecraft's GoalSelector: each tick stops running goals that cannot continue, starts usable goals whose
// flags are free (or held by less important goals), and ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void m_25363_(Goal goal) {
        for (WrappedGoal w : availableGoals) if (w.m_26015_() == goal) w.stop();
        availableGoals.removeIf(w -> w.m_26015_() == goal);
    }
    public void removeGoal(Goal goal) { m_25363_(goal); }

    public Set<WrappedGoal> m_148105_() { return availableGoals; }
    public Set<WrappedGoal> getAvailableGoals() { return m_148105_(); }

    /**
     * Each call here stops, starts and ticks goals; in Minecraft the mob does this full pass only
     * every other tick and otherwise just ticks the running goals.
     */
    public void tick() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : goals) {
            if (w.isRunning() && availableGoals.contains(w) && !w.canContinueToUse()) w.stop();
        }
        for (WrappedGoal w : goals) {
            if (w.isRunning() || !availableGoals.contains(w) || !w.canUse()) continue;
            List<WrappedGoal> conflicts = new ArrayList<>();
            boolean blocked = false;
            for (WrappedGoal other : availableGoals) {
                if (other == w || !other.isRunning() || Collections.disjoint(other.getFlags(), w.getFlags())) continue;
                if (!other.canBeReplacedBy(w)) { blocked = true; break; }
                conflicts.add(other);
            }
            if (blocked) continue;
            conflicts.forEach(WrappedGoal::stop);
            w.start();
        }
        for (WrappedGoal w : goals) if (w.isRunning() && availableGoals.contains(w)) w.tick();
    }
}
