// Stand-in for Minecraft's Raider: the raid-capable monsters; a raid is active when the server level has one at its position.
package net.minecraft.world.entity.raid;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.Level;

public abstract class Raider extends PatrollingMonster {
    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }
    public boolean m_37886_() { return m_9236_() instanceof ServerLevel server && server.m_8832_(m_20183_()) != null; }
}
