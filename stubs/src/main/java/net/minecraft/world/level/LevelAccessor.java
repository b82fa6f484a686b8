// Stand-in for Minecraft's LevelAccessor: a level as seen by block events (block access and its side).
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
    boolean m_5776_();
}
