// Stand-in for Minecraft's BufferBuilder: a VertexConsumer that records each finished vertex instead of uploading it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BufferBuilder implements VertexConsumer {
    private final List<RecordedVertex> vertices = new ArrayList<>();
    private boolean building;
    private float x, y, z, u, v, nx, ny, nz;
    private int r = 255, g = 255, b = 255, a = 255, overlay, light;

    public VertexConsumer m_252986_(Matrix4f m, float px, float py, float pz) {
        Vector4f p = m.transform(new Vector4f(px, py, pz, 1f));
        x = p.x; y = p.y; z = p.z;
        r = g = b = a = 255; u = v = nx = ny = nz = 0; overlay = light = 0;
        building = true;
        return this;
    }
    public VertexConsumer m_6122_(int r, int g, int b, int a) { this.r = r; this.g = g; this.b = b; this.a = a; return this; }
    public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }
    public VertexConsumer m_86008_(int packedOverlay) { overlay = packedOverlay; return this; }
    public VertexConsumer m_85969_(int packedLight) { light = packedLight; return this; }
    public VertexConsumer m_5601_(float x, float y, float z) { nx = x; ny = y; nz = z; return this; }
    public void m_5752_() {
        if (!building) throw new IllegalStateException("endVertex without vertex");
        // Stores the vertex as a record in a list; Minecraft's BufferBuilder writes it into a byte
        // buffer for drawing.
        vertices.add(new RecordedVertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz));
        building = false;
    }

    public List<RecordedVertex> vertices() { return Collections.unmodifiableList(vertices); }
}
