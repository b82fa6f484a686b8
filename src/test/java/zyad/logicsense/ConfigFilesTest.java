package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

/** The values in the TOML files are what the mod reads; out-of-range values are set back to the nearer bound. */
class ConfigFilesTest {

    /** A wolf and a skeleton at 8 of 20 health 10 blocks away; true when the wolf starts smelling. */
    private static boolean wolfSmellsWoundedSkeleton(ServerLevel level) {
        Wolf wolf = TestWorld.spawn(level, EntityType.WOLF, 0, 1, 0, 0);
        Skeleton skeleton = TestWorld.spawn(level, EntityType.SKELETON, 10, 1, 0, 0);
        skeleton.hurt(new DamageSource(null, null), 12);
        TestWorld.tick(level, 10);
        return "SMELLING".equals(TestWorld.state(wolf));
    }

    /** A zombie facing away from a block a player breaks `distance` blocks west of it; true when it hears it. */
    private static boolean zombieHearsBlockBroken(int distance) {
        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        TestWorld.floor(level, 24, Blocks.STONE);
        TestWorld.tick(level, 20); // past a new mob's 20-tick hearing gap
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, distance, 1, 0, -90);
        level.setBlockAndUpdate(new BlockPos(0, 1, 0), Blocks.STONE.m_49966_());
        assertTrue(Host.breakBlock(TestWorld.player(level, 0, 1, 2), new BlockPos(0, 1, 0)));
        return "SOUND_INVESTIGATE".equals(TestWorld.state(zombie));
    }

    static void edit(Path file, String from, String to) throws Exception {
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    @Test
    void valuesEditedInFilesAreWhatTheSmellerAndTheListenerUse(@TempDir Path dir) throws Exception {
        assertTrue(wolfSmellsWoundedSkeleton(TestWorld.server(dir)));
        assertTrue(zombieHearsBlockBroken(9));

        Path hearing = dir.resolve("config/logicsense/hearing.toml");
        edit(dir.resolve("config/logicsense/smelling.toml"), "smellRange = 24.0", "smellRange = 4.0");
        edit(hearing, "blockBreakRadius = 15.0", "blockBreakRadius = 4.0");
        ServerLevel level = TestWorld.server(dir);
        assertEquals(4.0, SmellingConfig.SMELL_RANGE.get());
        assertFalse(wolfSmellsWoundedSkeleton(level));
        assertFalse(zombieHearsBlockBroken(9));

        // The master switch silences even a zombie inside the 4-block radius.
        edit(hearing, "enableHearingSystem = true", "enableHearingSystem = false");
        TestWorld.server(dir);
        assertFalse(zombieHearsBlockBroken(2));
    }

    @Test
    void outOfRangeValueIsSetBackToItsNearerBoundAndRewritten(@TempDir Path dir) throws Exception {
        TestWorld.server(dir);
        Path file = dir.resolve("config/logicsense/smelling.toml");
        edit(file, "smellRange = 24.0", "smellRange = 500.0");
        edit(dir.resolve("config/logicsense/hearing.toml"), "lazyProjectileThreshold = 4", "lazyProjectileThreshold = 0");
        TestWorld.server(dir);
        assertEquals(256.0, SmellingConfig.SMELL_RANGE.get());
        assertEquals(1, HearingConfig.LAZY_PROJECTILE_THRESHOLD.get());
        assertTrue(Files.readString(file).contains("smellRange = 256.0"));
    }
}
