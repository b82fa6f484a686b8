// Stand-in for Minecraft's vertex data: one finished vertex as drawn (position after the pose matrix, colour).
package com.mojang.blaze3d.vertex;

public record RecordedVertex(float x, float y, float z, int r, int g, int b, int a) {}
