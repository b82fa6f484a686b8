package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Host;

/** The mod's two mixins as the agent weaves them (MobVisionMixin, BrushItemMixin). */
class MixinTest {

    // ---- sight through glass ----

    /** With a 3-high wall of the block between a zombie and a player 6 blocks east: whether its sensing sees the player. */
    private static boolean zombieSeesPlayerThrough(Path dir, Block wall) {
        ServerLevel level = TestWorld.server(dir);
        TestWorld.wall(level, 3, -2, 2, wall);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, -90);
        ServerPlayer player = TestWorld.player(level, 6, 1, 0);
        boolean sensed = zombie.m_21574_().m_148306_(player);
        // VisionHandler's sight, through the target the mob is offered, agrees with its sensing.
        zombie.m_6710_(player);
        assertEquals(sensed, zombie.m_5448_() == player, "target taken vs. sensing through " + wall);
        return sensed;
    }

    @Test
    void zombieSeesThroughGlassBlockAndPaneButNotStone(@TempDir Path dir) {
        assertTrue(zombieSeesPlayerThrough(dir, Blocks.GLASS));
        assertTrue(zombieSeesPlayerThrough(dir, Blocks.GLASS_PANE));
        assertFalse(zombieSeesPlayerThrough(dir, Blocks.STONE));
    }

    // ---- the brush's own use (the event handler's removal switched off) ----

    /** A zombie killed at (x, 1, z) above the stone floor: its corpse lies at (x, 1, z). */
    private static BlockPos corpse(ServerLevel level, int x, int z) {
        TestWorld.kill(TestWorld.spawn(level, EntityType.ZOMBIE, x, 1, z, 0), null);
        BlockPos pos = new BlockPos(x, 1, z);
        assertNotNull(BrainHandler.CORPSES_BY_DIMENSION.get(Level.OVERWORLD).get(pos));
        return pos;
    }

    private static boolean hasCorpse(BlockPos pos) {
        return BrainHandler.CORPSES_BY_DIMENSION.get(Level.OVERWORLD).containsKey(pos)
                || BrainHandler.BLOOD_MARKERS_BY_DIMENSION.get(Level.OVERWORLD).containsKey(pos);
    }

    @Test
    void brushUseRemovesCorpseAtClickedBlockFaceNeighbourOrAbove(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        BrainConfig.BRUSH_REMOVES_CORPSES.set(false);
        BlockPos a = corpse(level, 0, 0), b = corpse(level, 6, 0), c = corpse(level, 12, 0), kept = corpse(level, 18, 0);
        ServerPlayer player = TestWorld.player(level, 3, 1, 3);
        ItemStack brush = new ItemStack(Items.BRUSH);
        player.setItemInHand(InteractionHand.MAIN_HAND, brush);

        // The floor block under the corpse; the block east of the one under it, by its west face;
        // a block two below it, through the block above the clicked one.
        Object[][] clicks = {{a, a.m_7495_(), Direction.UP}, {b, b.m_7495_().m_122029_(), Direction.WEST},
                {c, c.m_7918_(0, -2, 0), Direction.DOWN}};
        int used = 0;
        for (Object[] click : clicks) {
            BlockPos corpse = (BlockPos) click[0];
            assertEquals(InteractionResult.SUCCESS, Host.useItemOn(player, InteractionHand.MAIN_HAND, (BlockPos) click[1], (Direction) click[2]));
            assertFalse(hasCorpse(corpse), "corpse and marker gone at " + corpse);
            Level.PlayedSound sound = level.playedSounds.get(level.playedSounds.size() - 1);
            assertEquals(SoundEvents.f_271452_, sound.sound());
            assertEquals(Vec3.m_82512_(corpse), new Vec3(sound.x(), sound.y(), sound.z()));
            assertEquals(++used, brush.getDamageValue());
        }
        assertTrue(hasCorpse(kept));
        assertFalse(player.isUsingItem(), "brushing never started");

        // With no corpse near the click the brush works as usual: it starts brushing.
        int sounds = level.playedSounds.size();
        assertEquals(InteractionResult.CONSUME, Host.useItemOn(player, InteractionHand.MAIN_HAND, new BlockPos(0, 0, 9), Direction.UP));
        assertTrue(player.isUsingItem());
        assertEquals(used, brush.getDamageValue());
        assertEquals(sounds, level.playedSounds.size());
        assertTrue(hasCorpse(kept));

        // Used without a player (e.g. a dispenser), the brush's own use runs even over a corpse.
        BlockPos under = kept.m_7495_();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(under), Direction.UP, under, false);
        assertEquals(InteractionResult.PASS, Items.BRUSH.m_6225_(new UseOnContext(level, null, InteractionHand.MAIN_HAND, brush, hit)));
        assertTrue(hasCorpse(kept));
    }

    @Test
    void onTheClientTheBrushOnlyClaimsTheClick(@TempDir Path dir) {
        ServerLevel server = TestWorld.server(dir);
        BrainConfig.BRUSH_REMOVES_CORPSES.set(false);
        BlockPos corpse = corpse(server, 0, 0);
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        TestWorld.floor(client, 4, Blocks.STONE);
        Player player = new Player(EntityType.PLAYER, client) {
            @Override public boolean m_7500_() { return false; }
        };
        ItemStack brush = new ItemStack(Items.BRUSH);
        player.setItemInHand(InteractionHand.MAIN_HAND, brush);

        assertEquals(InteractionResult.SUCCESS, Host.useItemOn(player, InteractionHand.MAIN_HAND, corpse.m_7495_(), Direction.UP));
        assertTrue(hasCorpse(corpse));
        assertEquals(0, brush.getDamageValue());
        assertTrue(client.playedSounds.isEmpty());
        assertFalse(player.isUsingItem());
    }
}
