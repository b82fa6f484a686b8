// Stand-in for Minecraft's ServerLevel: the server's level, which records the particles it sends.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count) {}

    public final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(ResourceKey<Level> dimension) { super(dimension, false); }

    // Records the particles; returns how many players are close enough (32 blocks) to be sent them.
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        sentParticles.add(new SentParticles(type, x, y, z, count));
        int players = 0;
        for (Entity e : getAllEntities()) if (e instanceof ServerPlayer && e.m_20275_(x, y, z) <= 32 * 32) players++;
        return players;
    }

    @Nullable public Entity m_8791_(UUID id) {
        for (Entity e : getAllEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    // The raid covering the position: none, as the stand-in world holds no raids.
    @Nullable public Raid m_8832_(BlockPos pos) { return null; }
}
