/*
 * Checks how a mob reacts to being hit or bumped. A stone wall at x 3, z -1 to 1, stands between
 * the zombie at (0.5, 0.5) and the player at (6.5, 0.5). A hit from that hidden player must start
 * TOUCH_RECON with no target, a walk toward the hit and a turn in place before IDLE. An attacker
 * who comes into view turns the search into COMBAT. Seen attackers, creative players and passive
 * victims start no search.
 */
package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

/** A mob hit by an attacker it cannot see searches the hit point; one that sees him fights. */
class TouchTest {

    @Test
    void zombieHitFromBehindWallWalksThereTurnsAndReturnsToIdle(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 6, 1, 0);
        TestWorld.wall(level, 3, -1, 1, Blocks.STONE);
        zombie.hurt(new DamageSource(player, player), 1);
        assertEquals("TOUCH_RECON", TestWorld.state(zombie));
        assertNull(zombie.m_5448_());

        TestWorld.tick(level, 155); // it walks toward the hit point as far as the wall lets it
        // The zombie starts at 0.5, so a value above 2 shows it walked up to the wall.
        assertTrue(zombie.m_20185_() > 2, "x " + zombie.m_20185_());
        float yaw = zombie.m_146908_();
        TestWorld.tick(level, 30);
        assertTrue(zombie.m_146908_() - yaw > 300, "turns in place");
        TestWorld.tick(level, 40);
        assertEquals("IDLE", TestWorld.state(zombie));
        assertNull(zombie.m_5448_());
    }

    @Test
    void zombieFightsAttackerItSeesDuringSearch(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 6, 1, 0);
        TestWorld.wall(level, 3, -1, 1, Blocks.STONE);
        zombie.hurt(new DamageSource(player, player), 1);
        TestWorld.tick(level, 20);
        // At z -4 the player is past the wall's end at z -1, so nothing blocks the line from the
        // zombie to him. A single tick is enough to switch to COMBAT.
        player.moveTo(4.0, 1, -4.0, 0, 0); // he steps round the wall into its view
        TestWorld.tick(level, 1);
        assertEquals("COMBAT", TestWorld.state(zombie));
        assertSame(player, zombie.m_5448_());
    }

    @Test
    void mobLooksAtWhateverBumpsIntoItButNotAtACow(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        // Moving the cow to -0.2 and the skeleton to 1.2 makes each overlap the zombie centred at
        // 0.5.
        TestWorld.spawn(level, EntityType.COW, -1, 1, 0, 0).moveTo(-0.2, 1, 0.5, 0, 0);
        TestWorld.tick(level, 3);
        assertEquals(0, zombie.f_20885_, 1, "a passive cow is ignored");
        TestWorld.spawn(level, EntityType.SKELETON, 1, 1, 0, 0).moveTo(1.2, 1, 0.5, 0, 0);
        TestWorld.tick(level, 3);
        assertEquals(-90, zombie.f_20885_, 1, "head turned to the skeleton at +x");
    }

    /** No search starts when the attacker is in sight, is a creative player, or the victim is a passive animal. */
    @Test
    void noSearchForSeenOrCreativeAttackerOrPassiveVictim(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 6, 1, 0);
        zombie.hurt(new DamageSource(player, player), 1);
        // No wall has been built yet, so the attacker is in sight.
        assertNotEquals("TOUCH_RECON", TestWorld.state(zombie));

        TestWorld.wall(level, 3, -1, 1, Blocks.STONE);
        player.setGameMode(GameType.CREATIVE);
        zombie.hurt(new DamageSource(player, player), 1);
        assertNotEquals("TOUCH_RECON", TestWorld.state(zombie));

        player.setGameMode(GameType.SURVIVAL);
        Cow cow = TestWorld.spawn(level, EntityType.COW, 0, 1, 2, 0);
        cow.hurt(new DamageSource(player, player), 1);
        // An empty state means the cow entered no behaviour at all.
        assertEquals("", TestWorld.state(cow));
        // The wall is still up and the player is back in survival, so this hit starts the search.
        // That shows the two refusals above were due to sight and creative mode.
        zombie.hurt(new DamageSource(player, player), 1);
        assertEquals("TOUCH_RECON", TestWorld.state(zombie));
    }
}
