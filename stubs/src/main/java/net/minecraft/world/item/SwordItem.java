// Stand-in for Minecraft's SwordItem: a melee weapon.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(float attackDamage, int maxDamage) { super(attackDamage, maxDamage); }
}
