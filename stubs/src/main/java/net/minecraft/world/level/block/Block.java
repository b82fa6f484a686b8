// Stand-in for Minecraft's Block: a block kind with its states, collision shape, light, fluid, tags and use action.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour {
    private VoxelShape shape = Shapes.block();
    private int light;
    private Fluid fluid = Fluids.EMPTY;
    private boolean opaque = true, air;
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block() {}

    // Set up by Blocks while building the vanilla constants.
    Block shape(VoxelShape s) { shape = s; return this; }
    Block light(int l) { light = l; return this; }
    Block fluid(Fluid f) { fluid = f; return this; }
    Block seeThrough() { opaque = false; return this; }
    Block air() { air = true; opaque = false; shape = Shapes.m_83040_(); return this; }
    @SafeVarargs final Block tag(TagKey<Block>... t) { tags.addAll(Set.of(t)); return this; }

    /** Properties and their default values; subclasses with properties add theirs. */
    protected void defineState(Map<Property<?>, Comparable<?>> defaults) {}

    public synchronized BlockState m_49966_() {
        if (defaultState == null) {
            Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>();
            defineState(m);
            defaultState = stateFor(m);
        }
        return defaultState;
    }

    /** The one state of this block with these property values. */
    public synchronized BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        // States are made on first request for any values, with no check; Minecraft builds every
        // state of a block up front.
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    public VoxelShape getCollisionShape(BlockState state) { return shape; }
    public int getLightEmission(BlockState state) { return light; }
    public Fluid getFluid() { return fluid; }
    public boolean isOpaque() { return opaque; }
    public boolean isAirBlock() { return air; }
    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }

    /**
     * Compares bounds only, so a shape with gaps that spans the cube still counts; Minecraft
     * compares the whole shape.
     */
    public static boolean isFullCube(VoxelShape s) { return !s.m_83281_() && s.m_83215_().equals(Shapes.block().m_83215_()); }

    /** Blocks whose use does something (levers, beds, ...). */
    protected boolean interactive() { return false; }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Interactive blocks only report success here and change nothing, unlike Minecraft's
        // levers, beds and the like.
        return interactive() ? InteractionResult.m_19078_(level.f_46443_) : InteractionResult.PASS;
    }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
