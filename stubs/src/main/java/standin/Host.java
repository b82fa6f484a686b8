// Stand-in host (Forge's loader and the game's driver): loads the mod from META-INF/mods.toml, ticks a level, and turns actions into Forge events.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Host {
    private Host() {}

    private record ModInfo(String modId, Path root) {}

    public static void startServer(Path gameDir) { start(gameDir, Dist.DEDICATED_SERVER); }

    public static void startClient(Path gameDir) { start(gameDir, Dist.CLIENT); }

    private static synchronized void start(Path gameDir, Dist dist) {
        Path configDir = gameDir.toAbsolutePath().resolve("config");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ((EventBus) MinecraftForge.EVENT_BUS).reset();
        ModLoadingContext.reset();
        Entity.resetIds();
        for (MappedRegistry<?> r : List.<MappedRegistry<?>>of(BuiltInRegistries.f_256780_, BuiltInRegistries.BLOCK,
                BuiltInRegistries.ITEM, BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.ENCHANTMENT)) {
            Set<String> namespaces = new HashSet<>();
            for (ResourceLocation id : r.keySet()) namespaces.add(id.getNamespace());
            namespaces.remove("minecraft");
            namespaces.forEach(r::removeNamespace);
        }
        FMLLoader.setDist(dist);
        if (dist.isClient()) new Minecraft();

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Host.class.getClassLoader();
        List<ModInfo> mods = findMods(loader);
        if (mods.isEmpty()) throw new IllegalStateException("No META-INF/mods.toml on the classpath");

        for (ModInfo mod : mods) {
            List<Class<?>> classes = scan(mod.root(), loader);
            ModLoadingContext context = ModLoadingContext.forMod(mod.modId());
            Class<?> modClass = null;
            for (Class<?> c : classes) {
                Mod m = c.getAnnotation(Mod.class);
                if (m != null && m.value().equals(mod.modId())) modClass = c;
            }
            if (modClass == null) throw new IllegalStateException("No @Mod(\"" + mod.modId() + "\") class under " + mod.root());
            try {
                modClass.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(mod.modId()))) continue;
                if (!Arrays.asList(sub.value()).contains(dist)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        // Posts mod by mod: each mod gets every registry's RegisterEvent before the next mod gets
        // any, while Forge posts each registry to all mods in turn. No setup events follow.
        for (ModLoadingContext context : ModLoadingContext.all())
            for (IForgeRegistry<?> registry : ForgeRegistries.all()) context.getModEventBus().post(new RegisterEvent(registry));
        for (ModLoadingContext context : ModLoadingContext.all())
            for (ModConfig config : context.getConfigs()) config.load(configDir);
    }

    /** Every mod id declared by a META-INF/mods.toml on the classpath, with the classpath root holding that file. */
    private static List<ModInfo> findMods(ClassLoader loader) {
        List<ModInfo> found = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                Config toml = TomlFormat.instance().createParser().parse(url);
                List<Config> mods = toml.get("mods");
                if (mods == null) continue;
                Path root = rootOf(url);
                for (Config m : mods) {
                    String id = m.get("modId");
                    if (id != null && seen.add(id)) found.add(new ModInfo(id, root));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static Path rootOf(URL url) {
        try {
            if (url.getProtocol().equals("jar")) {
                String s = url.getPath();
                return Path.of(new URI(s.substring(0, s.indexOf("!/"))));
            }
            return Path.of(url.toURI()).getParent().getParent();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot locate the classpath root of " + url, e);
        }
    }

    /** The classes under a classpath root (directory or jar), loaded without initialising them. */
    private static List<Class<?>> scan(Path root, ClassLoader loader) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> names.add(root.relativize(p).toString().replace(root.getFileSystem().getSeparator(), ".")));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry e : Collections.list(jar.entries())) if (e.getName().endsWith(".class")) names.add(e.getName().replace('/', '.'));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        Collections.sort(names); // the same order on every file system
        for (String n : names) {
            String name = n.substring(0, n.length() - ".class".length());
            if (name.endsWith("module-info") || name.endsWith("package-info")) continue;
            try {
                // Classes that fail to load or link are silently dropped; Forge finds these
                // annotations by reading class bytes, without loading classes.
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError ignored) { }
        }
        return classes;
    }

    // ---- the world ----

    public static void tick(Level level) {
        // Time advances before START here; the game's ServerLevel tick advances it after Forge
        // posts START.
        level.setGameTime(level.m_46467_() + 1);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
        for (Entity e : level.getAllEntities()) if (!e.isRemoved()) e.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
    }

    public static void tick(Level level, int n) {
        for (int i = 0; i < n; i++) tick(level);
    }

    /** A player breaks a block: BreakEvent, then the block goes unless cancelled. Returns whether it went. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        return level.m_46961_(pos, true);
    }

    /** A player right-clicks a block face with the item in hand: RightClickBlock, then the block's use, then the item's useOn. */
    public static InteractionResult useItemOn(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        Level level = player.m_9236_();
        Vec3 at = Vec3.m_82512_(pos).m_82520_(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        BlockState state = level.m_8055_(pos);
        // Always runs block use, ignoring the event's useBlock and useItem results and the game's
        // skip for a sneaking player holding an item.
        InteractionResult result = state.m_60734_().use(state, level, pos, player, hand, hit);
        if (result != InteractionResult.PASS) return result;
        ItemStack stack = player.getItemInHand(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().m_6225_(new UseOnContext(player, hand, hit));
    }

    /** The anvil's output for two inputs (ItemStack.EMPTY = none): a repair of two like items and/or the right one's enchantments the left accepts. */
    public static ItemStack anvil(ItemStack left, ItemStack right, Player player) {
        AnvilUpdateEvent event = new AnvilUpdateEvent(left, right, "", 0L, player);
        if (MinecraftForge.EVENT_BUS.post(event)) return ItemStack.EMPTY;
        // A listener's output on the event is ignored; Forge uses it in place of the vanilla
        // result.
        if (left.m_41619_() || right.m_41619_()) return ItemStack.EMPTY;
        ItemStack out = left.copy();
        // Two of the same damageable item: a repair that adds the right one's durability.
        boolean applied = left.m_41720_() == right.m_41720_() && left.getMaxDamage() > 0;
        // No 12% durability bonus as in vanilla. Example: left damage 50, right max 250 with
        // damage 200, so 50 remains and the result has damage 0.
        if (applied) out.setDamageValue(left.getDamageValue() - (right.getMaxDamage() - right.getDamageValue()));
        for (Map.Entry<Enchantment, Integer> e : right.getEnchantments().entrySet()) {
            if (!e.getKey().canEnchant(left)) continue;
            applied = true;
            // A higher level replaces the current one; unlike vanilla, two equal levels give no
            // level more and incompatible enchantments are not skipped.
            if (out.getEnchantments().getOrDefault(e.getKey(), 0) < e.getValue()) out.enchant(e.getKey(), e.getValue());
        }
        return applied ? out : ItemStack.EMPTY;
    }

    /** A living entity lands after falling the given distance: LivingFallEvent, then fall damage unless cancelled. */
    public static boolean fall(net.minecraft.world.entity.LivingEntity entity, float distance) {
        return entity.causeFallDamage(distance, 1.0F, new net.minecraft.world.damagesource.DamageSource(null, null));
    }

    public static Explosion explode(Level level, double x, double y, double z, float radius) {
        return level.explode(x, y, z, radius);
    }

    public static void unloadLevel(Level level) {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
    }

    // ---- the client ----

    /** One client frame: a RenderLevelStageEvent per stage, each with a fresh PoseStack. */
    public static void renderFrame() {
        // Stage events here lack the camera, projection matrix and partial tick that Forge's
        // carry.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack()));
    }

    /** The mods list's "Config" button: the registered ConfigScreenFactory's screen, or null when no mod registered one. */
    public static Screen openConfigScreen(Screen parent) {
        // Returns the first factory of any mod, in load order; Forge's mods list asks the selected
        // mod only.
        for (ModLoadingContext context : ModLoadingContext.all()) {
            Optional<ConfigScreenHandler.ConfigScreenFactory> f = context.getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
            if (f.isPresent()) return f.get().screenFunction().apply(Minecraft.m_91087_(), parent);
        }
        return null;
    }
}
