// Stand-in for Minecraft's vertex data: one finished vertex as drawn (position after the pose matrix, colour, uv, overlay, light, normal).
package com.mojang.blaze3d.vertex;

public record RecordedVertex(float x, float y, float z, int r, int g, int b, int a, float u, float v,
                             int overlay, int light, float nx, float ny, float nz) {}
