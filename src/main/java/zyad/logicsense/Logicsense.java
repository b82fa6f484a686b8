/*
 * Acts as the mod's entry point and wires everything up when it is constructed. It registers the
 * five config classes first, adds a config-screen factory only on the client distribution, then
 * registers handler instances on the Forge game event bus. The sounds and the sprint handler go on
 * the mod's own loading event bus instead.
 */
package zyad.logicsense;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLLoader;

@Mod("logicsense")
public class Logicsense
{
    public static final String MODID = "logicsense";

    public Logicsense()
    {
        BrainConfig.register();
        HearingConfig.register();
        VisionConfig.register();
        SmellingConfig.register();
        AdditionsConfig.register();
        // ConfigScreenHandler is a client-side hook, so the factory is registered only when
        // FMLLoader reports a client dist, and dedicated servers skip it.
        if (FMLLoader.getDist().isClient()) {
            ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                    () -> new ConfigScreenHandler.ConfigScreenFactory(ModConfigScreen::createConfigScreen));
        }

        MinecraftForge.EVENT_BUS.register(new AdditionsHandler());
        MinecraftForge.EVENT_BUS.register(new HearingHandler());
        MinecraftForge.EVENT_BUS.register(new BrainHandler());
        MinecraftForge.EVENT_BUS.register(new VisionHandler());
        MinecraftForge.EVENT_BUS.register(new VisionEvents());
        MinecraftForge.EVENT_BUS.register(new ExplosionHandler());
        MinecraftForge.EVENT_BUS.register(new GuardPostHandler());
        MinecraftForge.EVENT_BUS.register(new GuardLightHandler());
        MinecraftForge.EVENT_BUS.register(new TouchHandler());

        // These two use the mod event bus from FMLJavaModLoadingContext rather than
        // MinecraftForge.EVENT_BUS, because Forge posts registry and lifecycle events there.
        ModSounds.SOUNDS.register(FMLJavaModLoadingContext.get().getModEventBus());
        SilentSprintHandler.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(this);
    }
}
