// Stand-in for Minecraft's BlockTags: the block tags the mod tests (members are set by each Block).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13089_ = tag("wool");
    public static final TagKey<Block> f_13095_ = tag("wooden_doors");
    public static final TagKey<Block> f_13038_ = tag("beds");
    public static final TagKey<Block> BEDS = f_13038_;
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> f_13040_ = tag("tall_flowers");
    public static final TagKey<Block> f_13037_ = tag("small_flowers");
    public static final TagKey<Block> f_13073_ = tag("crops");
    public static final TagKey<Block> f_13028_ = tag("banners");
    public static final TagKey<Block> f_13030_ = tag("stairs");
    public static final TagKey<Block> f_13031_ = tag("slabs");
    public static final TagKey<Block> f_144279_ = tag("snow");

    private static TagKey<Block> tag(String path) {
        // Names the registry by a ResourceLocation, where Minecraft's TagKey.create takes a
        // registry key.
        return TagKey.create(new ResourceLocation("block"), new ResourceLocation(path));
    }

    private BlockTags() {}
}
