// Stand-in for Minecraft's TieredItem: base of tools and weapons, with their attack damage.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final float attackDamage;

    public TieredItem(float attackDamage, int maxDamage) {
        super(maxDamage);
        this.attackDamage = attackDamage;
    }

    @Override public float getAttackDamage() { return attackDamage; }
}
