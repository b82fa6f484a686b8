// Stand-in for Minecraft's MobEffectInstance: an effect with its remaining duration in ticks.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration) { this.effect = effect; this.duration = duration; }

    public MobEffect getEffect() { return effect; }
    public int getDuration() { return duration; }
}
