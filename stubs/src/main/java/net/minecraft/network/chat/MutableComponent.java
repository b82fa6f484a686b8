// Stand-in for Minecraft's MutableComponent: plain text (nothing reads the formats applied to it, so none are kept).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) { this.text = text; }

    public MutableComponent m_130944_(ChatFormatting... f) { return this; }
    public MutableComponent withStyle(ChatFormatting f) { return m_130944_(f); }

    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
