// Stand-in for Minecraft's Mob: an AI entity with a target (changes go through Forge's LivingChangeTargetEvent),
// goals, straight-line navigation, look and move controls, cached sensing and melee reach.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    private static final double MELEE_REACH = Math.sqrt(2.04) - 0.6;

    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector goalSelector = f_21345_;
    private final LookControl lookControl;
    private final MoveControl moveControl;
    private final Sensing sensing;
    private final PathNavigation navigation;
    @Nullable private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        lookControl = new LookControl(this);
        moveControl = new MoveControl(this);
        sensing = new Sensing(this);
        navigation = createNavigation(level);
        registerGoals();
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    protected void registerGoals() {
        // Every mob gets these two look goals here; in Minecraft the base method adds none and
        // each mob type registers its own.
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        target = event.getNewTarget();
        // A neutral mob becomes angry at whatever it takes as target.
        if (this instanceof NeutralMob neutral && target != null) neutral.setPersistentAngerTarget(target.m_20148_());
    }

    public PathNavigation m_21573_() { return navigation; }
    public PathNavigation getNavigation() { return m_21573_(); }
    public LookControl m_21563_() { return lookControl; }
    public MoveControl m_21566_() { return moveControl; }
    public Sensing m_21574_() { return sensing; }

    // The stand-in's mobs move by their move control alone: nothing reads a forward or strafe input.
    public void m_21564_(float forward) {}
    public void m_21570_(float strafe) {}

    // Melee reach: its box widened horizontally touches the target's box.
    public boolean m_217066_(LivingEntity target) {
        AABB b = m_20191_();
        AABB reach = new AABB(b.f_82288_ - MELEE_REACH, b.f_82289_, b.f_82290_ - MELEE_REACH, b.f_82291_ + MELEE_REACH, b.f_82292_, b.f_82293_ + MELEE_REACH);
        return reach.m_82381_(target.m_20191_());
    }

    @Override public SoundSource m_5720_() { return this instanceof Enemy ? SoundSource.HOSTILE : SoundSource.NEUTRAL; }

    @Override protected void aiStep() {
        if (m_9236_().f_46443_) return;
        // Only this one selector runs; Minecraft's mob also ticks a separate target selector.
        goalSelector.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
    }
}
