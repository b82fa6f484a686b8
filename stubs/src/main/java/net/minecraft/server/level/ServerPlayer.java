// Stand-in for Minecraft's ServerPlayer: the server-side player with a game mode.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;

    /**
     * Minecraft's constructor also needs the server and a game profile.
     */
    public ServerPlayer(ServerLevel level) { super(EntityType.PLAYER, level); }

    public void setGameMode(GameType mode) { gameMode = mode; }
    @Override public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
}
