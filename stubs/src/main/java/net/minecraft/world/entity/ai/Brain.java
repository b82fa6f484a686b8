// Stand-in for Minecraft's Brain: a living entity's memories, one value per memory type.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public boolean m_21874_(MemoryModuleType<?> type) { return memories.containsKey(type); }
    public boolean hasMemoryValue(MemoryModuleType<?> type) { return m_21874_(type); }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) { return m_21952_(type); }

    public <U> void setMemory(MemoryModuleType<U> type, @Nullable U value) {
        if (value == null) memories.remove(type); else memories.put(type, value);
    }
    public void m_21936_(MemoryModuleType<?> type) { memories.remove(type); }
}
