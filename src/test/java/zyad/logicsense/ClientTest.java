/*
 * Client-side tests of the mod. One opens the config screen from a mods-list parent and checks its
 * tabs, its seconds-to-ticks conversion and its refusal of values under the minimum. The other
 * renders frames and checks the tinted quad drawn for each corpse and the render stage it is drawn
 * at. Host starts a client in a temporary directory, and DrawingStages, registered on the Forge
 * event bus, records which stages added vertices.
 */
package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.blaze3d.vertex.RecordedVertex;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import standin.Host;

/** On a client: the config screen from the mods list, and the corpses drawn in a frame. */
class ClientTest {

    // ---- the config screen ----

    private static ClothConfigScreen open(Screen parent) {
        // Throws ClassCastException if the screen returned is not a ClothConfigScreen.
        return (ClothConfigScreen) Host.openConfigScreen(parent);
    }

    /**
     * Categories give their key text and entries their field name; any other object fails the
     * cast.
     */
    private static List<String> names(List<?> labelled) {
        List<String> names = new ArrayList<>();
        for (Object o : labelled)
            names.add(o instanceof ConfigCategory c ? c.getCategoryKey().getString() : ((AbstractConfigListEntry<?>) o).getFieldName().getString());
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T> AbstractConfigListEntry<T> entry(ClothConfigScreen screen, int tab, String name) {
        List<AbstractConfigListEntry> entries = screen.getCategories().get(tab).getEntries();
        return entries.get(names(entries).indexOf(name));
    }

    @Test
    void configScreenHasFiveTabsSavesSecondsAsTicksAndRefusesValuesUnderMinimum(@TempDir Path dir) throws Exception {
        Host.startClient(dir);
        Screen modsList = new Screen(Component.literal("Mods")) {};
        ClothConfigScreen screen = open(modsList);
        assertSame(modsList, screen.getParent());
        assertEquals(List.of("Brain", "Hearing", "Vision", "Smelling", "Additions"), names(screen.getCategories()));
        List<AbstractConfigListEntry> additions = screen.getCategories().get(4).getEntries();
        assertEquals(List.of("Arrow & Glass", "Backstab", "Explosion Reactions", "Torch Guard"), names(additions));
        // Each table of AdditionsConfig appears as one sub-category entry.
        assertTrue(additions.stream().allMatch(e -> e instanceof SubCategoryListEntry));

        // Read before any edit, so the test can show that a refused save leaves the file
        // unchanged.
        Path brainToml = dir.resolve("config/logicsense/brain.toml");
        String stored = Files.readString(brainToml);

        // Under its minimum (0.05 s): the screen shows an error and Save stores nothing, not even another valid edit.
        AbstractConfigListEntry<Double> lifetime = entry(screen, 0, "Corpse Lifetime (seconds)");
        // 15.0 s on screen is the stored 300 ticks, at 20 ticks a second.
        assertEquals(15.0, lifetime.getValue());
        lifetime.setValue(0.0);
        entry(screen, 0, "Enable Alert Sounds (Horns)").setValue(false);
        assertTrue(lifetime.getError().isPresent());
        assertFalse(screen.save());
        assertEquals(300, BrainConfig.CORPSE_LIFETIME.get());
        assertTrue(BrainConfig.ENABLE_ALERT_SOUNDS.get());
        assertEquals(stored, Files.readString(brainToml));

        // 1.33 s saved: 26.6 ticks rounded to 27, in the config and its file; the screen then shows 1.35 s.
        screen = open(modsList);
        entry(screen, 0, "Corpse Lifetime (seconds)").setValue(1.33);
        assertTrue(screen.save());
        assertEquals(27, BrainConfig.CORPSE_LIFETIME.get());
        assertTrue(Files.readString(brainToml).contains("corpseLifetime = 27"), Files.readString(brainToml));
        // Reopened, the stored 27 ticks reads 27 / 20 = 1.35 s.
        assertEquals(1.35, (Double) entry(open(modsList), 0, "Corpse Lifetime (seconds)").getValue(), 1e-9);
    }

    // ---- corpse rendering ----

    /** Listens after the mod: the stages at which the frame's vertex count grew. */
    public static final class DrawingStages {
        final List<RenderLevelStageEvent.Stage> stages = new ArrayList<>();
        /**
         * The vertex total at the previous stage; a stage is recorded only when the total grows
         * past it.
         */
        int seen;

        @SubscribeEvent
        public void onStage(RenderLevelStageEvent event) {
            MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
            int total = buffers.getRenderTypes().stream().mapToInt(t -> buffers.getVertices(t).size()).sum();
            if (total > seen) stages.add(event.getStage());
            seen = total;
        }
    }

    private static void kill(ServerLevel level, EntityType<? extends LivingEntity> type, int x, int z) {
        // The mob spawns at y 1, the block where its corpse is later looked up.
        TestWorld.kill(TestWorld.spawn(level, type, x, 1, z, 0), null);
    }

    /** The four corners, 0.1 inside the block's edges, at height y, as recorded relative to the camera, in the given colour. */
    private static void assertQuad(List<RecordedVertex> quad, Vec3 camera, BlockPos pos, double y, int r, int g, int b) {
        assertEquals(4, quad.size());
        // Corners in the order in which the quad's vertices must be recorded.
        double[][] corners = {{0.1, 0.9}, {0.9, 0.9}, {0.9, 0.1}, {0.1, 0.1}};
        for (int i = 0; i < 4; i++) {
            RecordedVertex v = quad.get(i);
            assertEquals(pos.m_123341_() + corners[i][0], v.x() + camera.f_82479_, 1e-4);
            assertEquals(y, v.y() + camera.f_82480_, 1e-4);
            assertEquals(pos.m_123343_() + corners[i][1], v.z() + camera.f_82481_, 1e-4);
            // Alpha must be a full 255.
            assertEquals(List.of(r, g, b, 255), List.of(v.r(), v.g(), v.b(), v.a()));
        }
    }

    @Test
    void eachCorpseInTheClientDimensionDrawsOneTintedQuadAfterTranslucentBlocks(@TempDir Path dir) {
        Host.startClient(dir);
        // The static per-dimension maps are cleared first, so corpses left by earlier tests are
        // not drawn.
        BrainHandler.CORPSES_BY_DIMENSION.clear();
        BrainHandler.BLOOD_MARKERS_BY_DIMENSION.clear();
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new ClientLevel(Level.OVERWORLD);
        // An off-origin camera means the camera-relative vertex coordinates differ from world
        // coordinates, so assertQuad's add-back is actually tested.
        Vec3 camera = new Vec3(2.5, 6.0, -3.0);
        mc.f_91063_.m_109153_().setPosition(camera);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        DrawingStages drawing = new DrawingStages();
        MinecraftForge.EVENT_BUS.register(drawing);

        // No corpses, no quads.
        Host.renderFrame();
        // A frame with no corpses leaves no render types at all.
        assertTrue(buffers.getRenderTypes().isEmpty());

        // The (integrated) server's levels: a zombie on stone and a skeleton on a slab here, a zombie in the Nether.
        ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
        TestWorld.floor(overworld, 8, Blocks.STONE);
        // A slab under the skeleton's spot puts its quad at 0.525 and the zombie's on stone at
        // 1.025, each 0.025 above the floor's top.
        overworld.setBlockAndUpdate(new BlockPos(4, 0, 0), Blocks.OAK_SLAB.m_49966_());
        kill(overworld, EntityType.ZOMBIE, 0, 0);
        kill(overworld, EntityType.SKELETON, 4, 0);
        ServerLevel nether = new ServerLevel(Level.NETHER);
        TestWorld.floor(nether, 4, Blocks.STONE);
        // The client level is the overworld, so this Nether corpse must not be drawn.
        kill(nether, EntityType.ZOMBIE, 0, 0);

        Host.renderFrame();
        RenderType blood = RenderType.m_110473_(new ResourceLocation("logicsense", "textures/misc/blood_puddle.png"));
        RenderType debris = RenderType.m_110473_(new ResourceLocation("logicsense", "textures/misc/debris_scatter.png"));
        // Exactly two render types, blood for the zombie and debris for the skeleton, with nothing
        // for the Nether zombie.
        assertEquals(Set.of(blood, debris), buffers.getRenderTypes());
        assertQuad(buffers.getVertices(blood), camera, new BlockPos(0, 1, 0), 1.025, 86, 135, 63);
        assertQuad(buffers.getVertices(debris), camera, new BlockPos(4, 1, 0), 0.525, 188, 188, 188);
        for (RenderType type : List.of(blood, debris)) {
            // Each type is flushed in a single batch.
            assertTrue(buffers.isFlushed(type));
            assertEquals(1, buffers.getBatchCount(type));
        }
        // Vertices grew only at AFTER_TRANSLUCENT_BLOCKS, so that is the one stage at which the
        // corpses are drawn.
        assertEquals(List.of(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS), drawing.stages);

        // The client's own level ticks too, with no ground loaded under the corpses: they stay.
        Host.tick(mc.f_91073_, 20);
        // Looked up through the server's overworld: ticking the client level has not removed
        // either corpse.
        assertNotNull(BrainHandler.getCorpseAt(overworld, new BlockPos(0, 1, 0)));
        assertNotNull(BrainHandler.getCorpseAt(overworld, new BlockPos(4, 1, 0)));
    }
}
