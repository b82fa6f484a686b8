// Stand-in for Minecraft's Player: a living entity with game-mode rules, melee attack and Forge's PlayerTickEvent around its tick.
package net.minecraft.world.entity.player;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Unlike the game's, attack deals just 1 plus the held item's attack damage, with no attributes,
 * enchantments, critical hits or attack cooldown.
 */
public abstract class Player extends LivingEntity {
    protected Player(EntityType<? extends Player> type, Level level) { super(type, level); }

    public abstract boolean m_7500_();

    @Override protected boolean isInvulnerableTo(DamageSource source) { return m_7500_() || super.isInvulnerableTo(source); }
    @Override protected boolean canBeSeenAsEnemy() { return !m_7500_() && super.canBeSeenAsEnemy(); }

    // Melee hit with the main-hand item.
    public void attack(Entity target) {
        ItemStack hand = m_21205_();
        target.hurt(new DamageSource(this, this), 1.0F + (hand.m_41619_() ? 0.0F : hand.m_41720_().getAttackDamage()));
    }

    @Override public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
