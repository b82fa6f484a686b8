// Stand-in host example: starts the mod as a dedicated server, lets a player sprint near a zombie, prints what the zombie heard.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        java.nio.file.Path gameDir = java.nio.file.Path.of(args.length > 0 ? args[0] : "run");
        Host.startServer(gameDir);
        System.out.println("Mod loaded; configs under " + gameDir.toAbsolutePath().resolve("config"));

        ServerLevel level = new ServerLevel(Level.OVERWORLD);
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.m_49966_());

        Mob zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(0.5, 1, 0.5, 0, 0);
        level.m_7967_(zombie);
        ServerPlayer player = new ServerPlayer(level);
        player.moveTo(8.5, 1, 0.5, 0, 0);
        level.m_7967_(player);
        Host.tick(level);

        double speed = 0.1;
        for (int t = 0; t < 40; t++) {
            player.setSprinting(true);
            player.setOnGround(true);
            player.setDeltaMovement(new Vec3(0, 0, speed));
            player.setPos(player.getX(), player.getY(), player.getZ() + speed);
            Host.tick(level);
        }

        CompoundTag data = zombie.getPersistentData();
        System.out.printf("Player sprinted to (%.1f, %.1f, %.1f)%n", player.getX(), player.getY(), player.getZ());
        System.out.println("Zombie behaviour: " + data.m_128461_("ActiveBehavior") + ", hearing state " + data.m_128451_("HearState")
                + ", timer " + data.m_128451_("HearTimer"));
        if (data.m_128441_("SoundX"))
            System.out.printf("Zombie heard a sound at (%.1f, %.1f, %.1f), reachable: %b%n",
                    data.m_128459_("SoundX"), data.m_128459_("SoundY"), data.m_128459_("SoundZ"), data.m_128471_("CanReachSound"));
        else
            System.out.println("Zombie heard nothing");
        Path path = zombie.m_21573_().m_26570_();
        System.out.printf("Zombie at (%.1f, %.1f, %.1f), heading to %s%n", zombie.getX(), zombie.getY(), zombie.getZ(),
                path == null ? "nowhere (no path)" : path.m_77406_().toString());
    }
}
