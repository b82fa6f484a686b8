// Stand-in for Minecraft's Raid: a raid around a village (the stand-in world has none).
package net.minecraft.world.entity.raid;

public class Raid {
    private Raid() {}
}
