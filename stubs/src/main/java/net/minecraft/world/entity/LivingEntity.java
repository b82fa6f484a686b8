// Stand-in for Minecraft's LivingEntity: health and attributes from its type, effects, equipment, last attacker,
// hurt/death with Forge's events, line of sight, and the per-tick living update.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<MobEffect, Integer> effectTicks = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    @Nullable private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;
    private int deathTime;
    @Nullable private InteractionHand usingHand;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        type.getDefaultAttributes().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        health = m_21233_();
    }

    // ---- attributes and health ----
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    @Nullable public AttributeInstance getAttribute(Attribute attribute) { return m_21051_(attribute); }
    public double m_21133_(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.m_22135_();
    }
    public float m_21233_() {
        AttributeInstance inst = attributes.get(Attributes.f_22276_);
        return (float) (inst != null ? inst.m_22135_() : Attributes.f_22276_.getDefaultValue());
    }
    public float m_21223_() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(m_21233_(), health)); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !isRemoved() && health > 0; }
    public boolean m_5803_() { return m_20089_() == Pose.SLEEPING; }

    // ---- rotations: head and body ----
    @Override public void m_5616_(float headYaw) { f_20885_ = headYaw; }
    @Override public void m_5618_(float bodyYaw) { f_20883_ = bodyYaw; }
    @Override protected float getViewYRot() { return f_20885_; }

    // ---- brain ----
    public Brain<?> m_6274_() { return brain; }

    // ---- effects ----
    public boolean addEffect(MobEffectInstance effect) {
        // Here the new instance simply replaces any earlier one of the same effect, and the call
        // always reports success; Minecraft merges it with the existing instance and can refuse
        // it.
        effects.put(effect.getEffect(), effect);
        effectTicks.put(effect.getEffect(), effect.getDuration());
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    /**
     * The hand argument is ignored, so both hands read the main-hand slot; Minecraft reads the
     * off-hand slot for the off hand.
     */
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(EquipmentSlot.MAINHAND); }
    /**
     * Both hands likewise write the main-hand slot here.
     */
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(EquipmentSlot.MAINHAND, stack); }
    public ItemStack m_21205_() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public Iterable<ItemStack> m_6168_() {
        return List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS), getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }
    public void startUsingItem(InteractionHand hand) { if (!getItemInHand(hand).m_41619_()) usingHand = hand; }
    public boolean isUsingItem() { return usingHand != null && !getItemInHand(usingHand).m_41619_(); }
    // The game shows the break effect for the hand; the stand-in shows nothing, so nothing is kept.
    public void m_21190_(InteractionHand hand) {}

    // ---- combat ----
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(@Nullable LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTime = f_19797_; }

    protected boolean canBeSeenAsEnemy() { return m_6084_() && !m_5833_(); }
    public boolean m_6779_(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    protected boolean isInvulnerableTo(DamageSource source) { return m_5833_(); }
    @Override public boolean isPickable() { return m_6084_() && !m_5833_(); }

    // Line of sight: a ray from eye to eye that only colliding block shapes stop; other levels and over 128 blocks never.
    public boolean m_142582_(Entity target) {
        if (target.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = target.m_146892_();
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || isRemoved() || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        if (isInvulnerableTo(source)) return false;
        // Damage here skips the short invulnerability after a hit, armour and absorption, all of
        // which Minecraft applies.
        actuallyHurt(source, amount);
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) m_6703_(attacker);
        if (m_21224_()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) return;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0) return;
        setHealth(health - damage.getAmount());
    }

    protected void die(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        m_20124_(Pose.DYING);
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    // ---- ticking ----
    @Override public void tick() {
        if (isRemoved() || MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this)) || isRemoved()) return;
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        super.tick();
        tickEffects();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTime > 100)) lastHurtByMob = null;
        if (m_21224_()) {
            if (++deathTime >= 20) m_146870_();
            return;
        }
        aiStep();
    }

    private void tickEffects() {
        // Effects only count down here; their per-tick actions, such as poison damage or
        // regeneration, never run as they do in Minecraft.
        for (Iterator<Map.Entry<MobEffect, Integer>> it = effectTicks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<MobEffect, Integer> e = it.next();
            if (e.getValue() < 0) continue; // infinite
            if (e.getValue() <= 1) { effects.remove(e.getKey()); it.remove(); } else e.setValue(e.getValue() - 1);
        }
    }

    protected void aiStep() {}

    /**
     * Only health is saved; Minecraft also saves effects, attributes and much more.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.m_128350_("Health", health); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
}
