// Stand-in for Minecraft's LightBlock: an invisible, non-colliding block that emits its LEVEL as light.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;

public class LightBlock extends Block implements SimpleWaterloggedBlock {
    public static final IntegerProperty f_153657_ = IntegerProperty.create("level", 0, 15);

    public LightBlock() {
        shape(Shapes.m_83040_());
        seeThrough();
    }

    /**
     * Only LEVEL is defined; Minecraft's light block also has WATERLOGGED.
     */
    @Override protected void defineState(Map<Property<?>, Comparable<?>> defaults) { defaults.put(f_153657_, 15); }

    @Override public int getLightEmission(BlockState state) { return state.m_61143_(f_153657_); }
}
