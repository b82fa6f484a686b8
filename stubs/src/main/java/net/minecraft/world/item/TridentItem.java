// Stand-in for Minecraft's TridentItem: the trident weapon.
package net.minecraft.world.item;

public class TridentItem extends Item {
    private final float attackDamage;

    public TridentItem(float attackDamage, int maxDamage) {
        super(maxDamage);
        this.attackDamage = attackDamage;
    }

    @Override public float getAttackDamage() { return attackDamage; }
}
