// Stand-in for Minecraft's DiggerItem: base of digging tools.
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(float attackDamage, int maxDamage) { super(attackDamage, maxDamage); }
}
