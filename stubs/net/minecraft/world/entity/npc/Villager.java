/*
 * Stand-in for Minecraft's Villager: a trader whose brain memories steer it; it looks at its
 * LOOK_TARGET.
 */
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() { return (Brain<Villager>) brain; }

    @Override
    protected void customServerAiStep() {
        getBrain().getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(t -> getLookControl().setLookAt(t.currentPosition()));
    }
}
