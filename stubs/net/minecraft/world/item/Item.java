// Stand-in for Minecraft's Item: an item kind with its default components (stack size, rarity, food...).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final DataComponentMap components;

    public Item(Properties properties) { this.components = properties.components.build(); }

    /** The item registered under the block's id (air when there is none). */
    public static Item byBlock(Block block) { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(block)); }

    public DataComponentMap components() { return components; }

    /** The registry entry; tag membership is asked through it. */
    public Holder.Reference<Item> builtInRegistryHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(this); }

    @Override public Item asItem() { return this; }

    public float getDestroySpeed(ItemStack stack, BlockState state) { return 1f; }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }

    /** Food is eaten by the entity; other items come back unchanged. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? entity.eat(level, stack, food) : stack;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}

    @Override public String toString() { return BuiltInRegistries.ITEM.getKey(this).getPath(); }

    public interface TooltipContext {
        /**
         * Minecraft's context also gives registries, tick rate and map data; this one offers
         * nothing.
         */
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder();

        public Properties() { components.set(DataComponents.MAX_STACK_SIZE, 64).set(DataComponents.RARITY, Rarity.COMMON); }

        public Properties stacksTo(int n) { components.set(DataComponents.MAX_STACK_SIZE, n); return this; }

        /** A damageable item stacks to one. */
        public Properties durability(int max) {
            // Minecraft also sets the item's damage to 0 here; this stub leaves the damage
            // component unset.
            components.set(DataComponents.MAX_DAMAGE, max).set(DataComponents.MAX_STACK_SIZE, 1);
            return this;
        }

        public Properties rarity(Rarity r) { components.set(DataComponents.RARITY, r); return this; }
        public Properties food(FoodProperties food) { components.set(DataComponents.FOOD, food); return this; }
        public Properties attributes(ItemAttributeModifiers m) { components.set(DataComponents.ATTRIBUTE_MODIFIERS, m); return this; }
    }
}
