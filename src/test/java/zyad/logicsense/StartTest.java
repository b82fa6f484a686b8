package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import standin.Host;

/** The mod loads in the host, writes its five configs and registers what it declares. */
class StartTest {

    @Test
    void serverStartWritesFiveConfigsAndRegistersEnchantmentAndSounds(@TempDir Path dir) throws Exception {
        ServerLevel level = TestWorld.server(dir);

        for (String name : new String[] {"brain", "hearing", "vision", "smelling", "additions"})
            assertTrue(Files.isRegularFile(dir.resolve("config/logicsense/" + name + ".toml")), name);
        String smelling = Files.readString(dir.resolve("config/logicsense/smelling.toml"));
        assertTrue(smelling.contains("smellRange = 24.0"), smelling);
        String additions = Files.readString(dir.resolve("config/logicsense/additions.toml"));
        assertTrue(additions.contains("backstabDamageMultiplier = 5.0"), additions);
        assertEquals(8.0, AdditionsConfig.EXPLOSION_SOUND_REACH_MULTIPLIER.get());

        assertSame(SilentSprintHandler.SILENT_SPRINT.get(),
                BuiltInRegistries.ENCHANTMENT.get(new ResourceLocation("logicsense", "silent_sprint")));
        assertSame(ModSounds.ALERT_ILLAGER.get(), BuiltInRegistries.SOUND_EVENT.get(new ResourceLocation("logicsense", "alert_illager")));
        assertSame(ModSounds.ALERT_VILLAGER.get(), BuiltInRegistries.SOUND_EVENT.get(new ResourceLocation("logicsense", "alert_villager")));

        // A dedicated server has no config screen and never subscribes the corpse renderer.
        assertNull(Host.openConfigScreen(null));
        killZombie(level);
        assertEquals(0, drawnVerticesWithCorpse());
    }

    /** Kills a zombie on the floor, which leaves a corpse in its dimension. */
    private static void killZombie(ServerLevel level) {
        TestWorld.kill(TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0), null);
        assertFalse(BrainHandler.CORPSES_BY_DIMENSION.get(Level.OVERWORLD).isEmpty());
    }

    /** Puts a client level of the corpse's dimension in the (host-made or new) Minecraft and draws one frame. */
    private static int drawnVerticesWithCorpse() {
        Minecraft mc = Minecraft.m_91087_() != null ? Minecraft.m_91087_() : new Minecraft();
        mc.f_91073_ = new ClientLevel(Level.OVERWORLD);
        mc.m_91269_().m_110104_().clear();
        Host.renderFrame();
        var buffers = mc.m_91269_().m_110104_();
        return buffers.getRenderTypes().stream().mapToInt(t -> buffers.getVertices(t).size()).sum();
    }
}
