// Stand-in for Minecraft's Attributes: the attribute constants the mod and the entity types use.
package net.minecraft.world.entity.ai.attributes;

/**
 * Holds only four attributes; the game defines many more.
 */
public class Attributes {
    public static final Attribute f_22276_ = new Attribute("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = new Attribute("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute MAX_HEALTH = f_22276_, FOLLOW_RANGE = f_22277_, MOVEMENT_SPEED = f_22279_, ATTACK_DAMAGE = f_22281_;
}
