// Stand-in for Minecraft's MultiBufferSource: hands out one recording vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.RecordedVertex;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Records, per render type, the vertices drawn; endBatch marks the ones drawn so far as flushed. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        private final Map<RenderType, Integer> flushedUpTo = new HashMap<>();
        private final Map<RenderType, Integer> batches = new HashMap<>();

        public VertexConsumer m_6299_(RenderType type) { return builders.computeIfAbsent(type, t -> new BufferBuilder()); }

        public void m_109912_(RenderType type) {
            BufferBuilder b = builders.get(type);
            flushedUpTo.put(type, b == null ? 0 : b.vertices().size());
            batches.merge(type, 1, Integer::sum);
        }

        public Set<RenderType> getRenderTypes() { return builders.keySet(); }

        public List<RecordedVertex> getVertices(RenderType type) {
            BufferBuilder b = builders.get(type);
            return b == null ? List.of() : b.vertices();
        }

        /** True when every vertex recorded for the type has been flushed by endBatch. */
        public boolean isFlushed(RenderType type) { return flushedUpTo.getOrDefault(type, 0) == getVertices(type).size(); }

        /** How many times endBatch was called for the type. */
        public int getBatchCount(RenderType type) { return batches.getOrDefault(type, 0); }

        /** Forget everything recorded (e.g. before a new frame). */
        public void clear() { builders.clear(); flushedUpTo.clear(); batches.clear(); }
    }
}
