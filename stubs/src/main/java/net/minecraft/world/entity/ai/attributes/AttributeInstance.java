// Stand-in for Minecraft's AttributeInstance: one attribute of one living entity with its base value (no modifiers).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    public AttributeInstance(Attribute attribute, double base) { this.attribute = attribute; this.baseValue = base; }
    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) { baseValue = value; }
    public double m_22135_() { return attribute.sanitizeValue(baseValue); }
    public double getValue() { return m_22135_(); }
}
