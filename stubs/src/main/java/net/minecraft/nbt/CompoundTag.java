// Stand-in for Minecraft's CompoundTag: a string-keyed map of typed values; absent keys read as 0, "" or false.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag() {}

    private Number num(String key) { return values.get(key) instanceof Number n ? n : 0; }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public int m_128451_(String key) { return num(key).intValue(); }
    public int getInt(String key) { return m_128451_(key); }
    public void m_128405_(String key, int v) { values.put(key, v); }
    public void putInt(String key, int v) { m_128405_(key, v); }

    public long m_128454_(String key) { return num(key).longValue(); }
    public long getLong(String key) { return m_128454_(key); }
    public void m_128356_(String key, long v) { values.put(key, v); }
    public void putLong(String key, long v) { m_128356_(key, v); }

    public double m_128459_(String key) { return num(key).doubleValue(); }
    public void m_128347_(String key, double v) { values.put(key, v); }

    public float m_128457_(String key) { return num(key).floatValue(); }
    public void m_128350_(String key, float v) { values.put(key, v); }

    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }
    public String getString(String key) { return m_128461_(key); }
    public void m_128359_(String key, String v) { values.put(key, v); }
    public void putString(String key, String v) { m_128359_(key, v); }

    /** Booleans are stored as bytes, as the game does. */
    public boolean m_128471_(String key) { return num(key).byteValue() != 0; }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public void m_128379_(String key, boolean v) { values.put(key, (byte) (v ? 1 : 0)); }
    public void putBoolean(String key, boolean v) { m_128379_(key, v); }

    public void m_128473_(String key) { values.remove(key); }
    public void remove(String key) { m_128473_(key); }

    /** A UUID is stored under the key itself as four ints, most significant first. */
    public void m_128362_(String key, UUID v) {
        long m = v.getMostSignificantBits(), l = v.getLeastSignificantBits();
        values.put(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }
    public boolean m_128403_(String key) { return values.get(key) instanceof int[] a && a.length == 4; }
    public UUID m_128342_(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) throw new IllegalArgumentException("No UUID under " + key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /**
     * Prints the Java map, such as {a=1}, rather than the game's SNBT form, such as {a:1}.
     */
    @Override public String toString() { return values.toString(); }
}
