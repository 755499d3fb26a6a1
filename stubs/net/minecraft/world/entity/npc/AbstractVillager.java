/*
 * Stand-in for Minecraft's AbstractVillager: a trader holding its merchant offers.
 */
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends AgeableMob {
    /**
     * Minecraft fills offers lazily in getOffers; here they are fixed at construction.
     */
    protected final MerchantOffers offers = new MerchantOffers();

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    public MerchantOffers getOffers() { return offers; }
}
