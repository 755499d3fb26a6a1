/* Stand-in for NeoForge's DeferredSpawnEggItem: a spawn egg whose entity type is looked up only when needed. */
package net.neoforged.neoforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DeferredSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;
    private final int backgroundColor, highlightColor;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor,
                                Item.Properties props) {
        super(props);
        this.type = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** Used on a block: its entity appears on top of it, and the egg is used up outside creative. */
    public boolean spawnOn(ServerLevel level, BlockPos clicked, Player user, ItemStack egg) {
        Mob mob = type.get().create(level);
        if (mob == null) return false;
        mob.moveTo(clicked.getX() + 0.5, clicked.getY() + 1, clicked.getZ() + 0.5, user.getYRot() + 180f, 0);
        level.addFreshEntity(mob);
        if (!user.isCreative()) egg.shrink(1);
        return true;
    }
}
