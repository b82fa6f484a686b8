package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Skeleton;

/** Job 2: the values in the TOML files are what the mod reads; out-of-range values are set back. */
class ConfigFilesTest {

    /** A wolf and a skeleton at 8 of 20 health 10 blocks away; true when the wolf starts smelling. */
    private static boolean wolfSmellsWoundedSkeleton(ServerLevel level) {
        Wolf wolf = TestWorld.spawn(level, EntityType.WOLF, 0, 1, 0, 0);
        Skeleton skeleton = TestWorld.spawn(level, EntityType.SKELETON, 10, 1, 0, 0);
        skeleton.hurt(new DamageSource(null, null), 12);
        TestWorld.tick(level, 10);
        return "SMELLING".equals(TestWorld.state(wolf));
    }

    @Test
    void smellRangeEditedInFileIsWhatTheSmellerUses(@TempDir Path dir) throws Exception {
        assertTrue(wolfSmellsWoundedSkeleton(TestWorld.server(dir)));

        Path file = dir.resolve("config/logicsense/smelling.toml");
        Files.writeString(file, Files.readString(file).replace("smellRange = 24.0", "smellRange = 4.0"));
        ServerLevel level = TestWorld.server(dir);
        assertEquals(4.0, SmellingConfig.SMELL_RANGE.get());
        assertFalse(wolfSmellsWoundedSkeleton(level));
    }

    @Test
    void outOfRangeValueIsSetBackToItsDefaultAndRewritten(@TempDir Path dir) throws Exception {
        TestWorld.server(dir);
        Path file = dir.resolve("config/logicsense/smelling.toml");
        Files.writeString(file, Files.readString(file).replace("smellRange = 24.0", "smellRange = 500.0"));
        TestWorld.server(dir);
        assertEquals(24.0, SmellingConfig.SMELL_RANGE.get());
        assertTrue(Files.readString(file).contains("smellRange = 24.0"));
    }
}
