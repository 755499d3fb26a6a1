/*
 * Stand-in for Minecraft's Villager: a trader (a butcher's offers) whose brain memories steer it; it looks at its
 * LOOK_TARGET.
 */
package net.minecraft.world.entity.npc;

import java.util.Optional;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        // A butcher's few offers, as a fresh one has them.
        offers.add(new MerchantOffer(new ItemCost(Items.CHICKEN, 14), Optional.empty(), new ItemStack(Items.EMERALD), 16, 2, 0.05F));
        offers.add(new MerchantOffer(new ItemCost(Items.PORKCHOP, 7), Optional.empty(), new ItemStack(Items.EMERALD), 16, 2, 0.05F));
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 1), Optional.empty(), new ItemStack(Items.COOKED_PORKCHOP, 5), 16, 1, 0.05F));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() { return (Brain<Villager>) brain; }

    @Override
    protected void customServerAiStep() {
        getBrain().getMemory(MemoryModuleType.LOOK_TARGET).ifPresent(t -> getLookControl().setLookAt(t.currentPosition()));
    }
}
