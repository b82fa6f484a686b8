// Stand-in for Minecraft's ItemStack: an item with a count, wear (damage) and enchantments.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count, damage;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public Item getItem() { return m_41720_(); }
    public boolean m_41619_() { return this == EMPTY || item == Items.AIR || count <= 0; }
    public boolean isEmpty() { return m_41619_(); }

    public void shrink(int n) { if (this != EMPTY) count -= n; }
    public int getMaxDamage() { return item.getMaxDamage(); }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int d) { damage = Math.max(0, d); }

    /** Wears the stack by amount (not for creative players); when worn out, runs onBroken and uses one up. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (m_41619_() || getMaxDamage() <= 0) return;
        if (entity instanceof Player p && p.m_7500_()) return;
        // Unbreaking is not checked here; in the game each point of wear may be skipped by chance
        // when the stack carries it.
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            onBroken.accept(entity);
            shrink(1);
            damage = 0;
        }
    }

    public void enchant(Enchantment e, int level) { enchantments.put(e, level); }
    public Map<Enchantment, Integer> getEnchantments() { return Collections.unmodifiableMap(enchantments); }

    public ItemStack copy() {
        if (m_41619_()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage;
        c.enchantments.putAll(enchantments);
        return c;
    }

    @Override public String toString() { return count + " " + m_41720_(); }
}
