// Stand-in for Minecraft's BrushItem: using it on a block starts brushing (the player starts using the item).
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;

public class BrushItem extends Item {
    public BrushItem(int maxDamage) { super(maxDamage); }

    @Override public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        player.startUsingItem(context.m_43724_());
        return InteractionResult.CONSUME;
    }
}
