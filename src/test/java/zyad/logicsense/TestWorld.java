package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

/** Starts the mod in the stand-in host and builds small worlds for the tests. */
final class TestWorld {
    private TestWorld() {}

    /** Starts the mod as a dedicated server in gameDir and gives a day-lit level with a stone floor at y 0. */
    static ServerLevel server(Path gameDir) {
        Host.startServer(gameDir);
        BrainHandler.CORPSES_BY_DIMENSION.clear();
        BrainHandler.BLOOD_MARKERS_BY_DIMENSION.clear();
        // The server-wide horn stamps are statics, which a new game process starts at 0; without
        // this, one test's horn would silence the next test's, whatever order they run in.
        for (String stamp : new String[] {"lastIllagerAlertSoundGlobalTime", "lastVillagerAlertSoundGlobalTime"}) {
            try {
                Field field = BrainHandler.class.getDeclaredField(stamp);
                field.setAccessible(true);
                field.setLong(null, 0);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        floor(level, 24, Blocks.STONE);
        return level;
    }

    static void floor(Level level, int radius, Block block) {
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), block.m_49966_());
    }

    static void wall(Level level, int x, int z1, int z2, Block block) {
        for (int z = z1; z <= z2; z++)
            for (int y = 1; y <= 3; y++) level.setBlockAndUpdate(new BlockPos(x, y, z), block.m_49966_());
    }

    /** Spawns at the block centre of (x, y, z) facing yaw (0 looks toward +z). */
    static <T extends Entity> T spawn(Level level, EntityType<T> type, double x, double y, double z, float yaw) {
        T entity = type.create(level);
        entity.moveTo(x + 0.5, y, z + 0.5, yaw, 0);
        if (entity instanceof Mob mob) {
            mob.m_5616_(yaw);
            mob.m_5618_(yaw);
        }
        level.m_7967_(entity);
        return entity;
    }

    static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.moveTo(x + 0.5, y, z + 0.5, 0, 0);
        player.setOnGround(true);
        level.m_7967_(player);
        return player;
    }

    /** Kills the victim outright, by the killer's hand (or no one's). */
    static void kill(LivingEntity victim, @Nullable Entity killer) {
        victim.hurt(new DamageSource(killer, killer), 1000);
    }

    /** Ticks until the condition holds (at most max ticks) and returns the ticks taken; fails if it never holds. */
    static int tickUntil(Level level, int max, BooleanSupplier done) {
        for (int t = 0; t <= max; t++) {
            if (done.getAsBoolean()) return t;
            tick(level, 1);
        }
        return fail("not within " + max + " ticks");
    }

    static String state(Mob mob) {
        return mob.getPersistentData().m_128461_("ActiveBehavior");
    }

    static void tick(Level level, int ticks) {
        Host.tick(level, ticks);
    }
}
