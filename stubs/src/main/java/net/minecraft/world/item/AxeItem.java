// Stand-in for Minecraft's AxeItem: an axe (a digger that also hits hard).
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(float attackDamage, int maxDamage) { super(attackDamage, maxDamage); }
}
