// Stand-in for Minecraft's Registry: looks up the id of a registered value.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    @Nullable ResourceLocation m_7981_(T value);
}
