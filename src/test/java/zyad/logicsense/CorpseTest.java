package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

/** Corpses and blood markers, and brushing them away; then the ground rules they rest on. */
class CorpseTest {
    static final BlockPos ON_FLOOR = new BlockPos(0, 1, 0);

    static Map<BlockPos, BrainHandler.CorpseData> corpses() {
        return BrainHandler.CORPSES_BY_DIMENSION.getOrDefault(Level.OVERWORLD, Map.of());
    }

    static Map<BlockPos, BrainHandler.BloodMarker> markers() {
        return BrainHandler.BLOOD_MARKERS_BY_DIMENSION.getOrDefault(Level.OVERWORLD, Map.of());
    }

    /** Kills a zombie standing at (x, y, z) with no attacker; returns the lifetime of the corpse at its block, or -1 for none. */
    static int killZombieAt(ServerLevel level, int x, double y, int z, BlockPos corpseAt) {
        TestWorld.kill(TestWorld.spawn(level, EntityType.ZOMBIE, x, y, z, 0), null);
        BrainHandler.CorpseData c = corpses().get(corpseAt);
        return c == null ? -1 : c.lifetime;
    }

    static void setBlock(Level level, BlockPos pos, Block block) {
        level.setBlockAndUpdate(pos, block.m_49966_());
    }

    @Test
    void corpseAndMarkerWithLifetimeMovesBurnsAndGoesWithItsGround(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        level.setGameTime(1000);
        assertEquals(300, killZombieAt(level, 0, 1, 0, ON_FLOOR));
        assertEquals(300, markers().get(ON_FLOOR).lifetime);
        assertEquals(EntityType.ZOMBIE, markers().get(ON_FLOOR).victimType);

        TestWorld.floor(level, 3, Blocks.WHITE_WOOL);
        assertEquals(600, killZombieAt(level, 2, 1, 0, new BlockPos(2, 1, 0)), "doubled on wool");
        level.setRaining(true);
        assertEquals(199, killZombieAt(level, 1, 1, 1, new BlockPos(1, 1, 1)), "cut in rain under open sky");
        setBlock(level, new BlockPos(1, 3, 2), Blocks.STONE);
        assertEquals(600, killZombieAt(level, 1, 1, 2, new BlockPos(1, 1, 2)), "a roof keeps the rain off");
        level.setRaining(false);
        setBlock(level, new BlockPos(-2, 0, 0), Blocks.WATER);
        assertEquals(-1, killZombieAt(level, -2, 1, 0, new BlockPos(-2, 1, 0)), "none over water");

        // The lifetime passes: gone on the first 20-tick check after 300 ticks.
        TestWorld.tick(level, 300);
        assertTrue(corpses().containsKey(ON_FLOOR));
        TestWorld.tick(level, 20);
        assertFalse(corpses().containsKey(ON_FLOOR));
        assertFalse(markers().containsKey(ON_FLOOR));
        assertFalse(corpses().containsKey(new BlockPos(1, 1, 1)), "the rain-cut one went earlier");

        // Its ground removed, a corpse drops to the next ground with its marker; fire burns one; breaking
        // the ground takes one at once.
        setBlock(level, new BlockPos(2, 0, 0), Blocks.AIR);
        setBlock(level, new BlockPos(2, -3, 0), Blocks.STONE);
        setBlock(level, new BlockPos(1, 1, 2), Blocks.FIRE);
        TestWorld.tick(level, 20);
        assertFalse(corpses().containsKey(new BlockPos(2, 1, 0)));
        assertEquals(new BlockPos(2, -2, 0), corpses().get(new BlockPos(2, -2, 0)).pos);
        assertEquals(new BlockPos(2, -2, 0), markers().get(new BlockPos(2, -2, 0)).pos);
        assertFalse(corpses().containsKey(new BlockPos(1, 1, 2)), "burnt");
        assertTrue(Host.breakBlock(TestWorld.player(level, 5, 1, 5), new BlockPos(2, -3, 0)));
        assertTrue(corpses().isEmpty());
        assertTrue(markers().isEmpty());
    }

    @Test
    void brushRemovesCorpseAndMarkerPlaysSoundCostsOneDurability(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        killZombieAt(level, 0, 1, 0, ON_FLOOR);
        ServerPlayer player = TestWorld.player(level, 2, 1, 0);
        ItemStack brush = new ItemStack(Items.BRUSH);
        player.setItemInHand(InteractionHand.MAIN_HAND, brush);

        InteractionResult result = Host.useItemOn(player, InteractionHand.MAIN_HAND, BlockPos.ZERO, Direction.UP);

        assertEquals(InteractionResult.CONSUME, result);
        assertTrue(corpses().isEmpty());
        assertTrue(markers().isEmpty());
        assertEquals(1, brush.getDamageValue());
        assertFalse(player.isUsingItem(), "the click was taken, brushing never started");
        assertTrue(level.playedSounds.stream().anyMatch(s -> s.sound() == SoundEvents.f_271452_
                && s.x() == 0.5 && s.y() == 1.5 && s.z() == 0.5));

        // No corpse left: the click goes on to the brush's own use.
        assertEquals(InteractionResult.CONSUME, Host.useItemOn(player, InteractionHand.MAIN_HAND, BlockPos.ZERO, Direction.UP));
        assertTrue(player.isUsingItem());
        assertEquals(1, brush.getDamageValue());
    }

    @Test
    void groundFinding_slabsCarpetsSnowLavaAndDepth(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        // A slab is ground: the corpse sits above it, sunk to its top.
        setBlock(level, new BlockPos(0, 1, 0), Blocks.OAK_SLAB);
        assertEquals(300, killZombieAt(level, 0, 1.5, 0, new BlockPos(0, 2, 0)));
        assertEquals(-0.5f, corpses().get(new BlockPos(0, 2, 0)).yOffset);
        // A carpet is soft ground: doubled lifetime, sunk to its top.
        setBlock(level, new BlockPos(3, 1, 0), Blocks.WHITE_CARPET);
        assertEquals(600, killZombieAt(level, 3, 1.0625, 0, new BlockPos(3, 2, 0)));
        assertEquals(1 / 16f - 1f, corpses().get(new BlockPos(3, 2, 0)).yOffset);
        // A full block under the zombie's feet after it fell through air: 5 blocks down.
        assertEquals(300, killZombieAt(level, 6, 6, 0, new BlockPos(6, 1, 0)));
        assertEquals(0f, corpses().get(new BlockPos(6, 1, 0)).yOffset);
        // None in snow, in lava, or with no ground within 20 blocks.
        setBlock(level, new BlockPos(-3, 1, 0), Blocks.SNOW);
        assertEquals(-1, killZombieAt(level, -3, 1, 0, new BlockPos(-3, 1, 0)));
        setBlock(level, new BlockPos(-6, 1, 0), Blocks.LAVA);
        assertEquals(-1, killZombieAt(level, -6, 1, 0, new BlockPos(-6, 1, 0)));
        assertEquals(-1, killZombieAt(level, 9, 21, 0, new BlockPos(9, 1, 0)));
        assertEquals(3, corpses().size());
        assertEquals(3, markers().size());
    }
}
