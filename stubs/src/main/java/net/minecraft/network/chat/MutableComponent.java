// Stand-in for Minecraft's MutableComponent: plain text plus the formats applied to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text) { this.text = text; }

    public MutableComponent m_130944_(ChatFormatting... f) {
        for (ChatFormatting c : f) if (!formats.contains(c)) formats.add(c);
        return this;
    }
    public MutableComponent withStyle(ChatFormatting f) { return m_130944_(f); }

    public List<ChatFormatting> formats() { return Collections.unmodifiableList(formats); }

    @Override public String getString() { return text; }
    @Override public String toString() { return text; }
}
