// Stand-in for Minecraft's CampfireBlockEntity: up to four items cooking on a campfire; each
// drops its campfire recipe's result when its cooking time is up (cookTick runs each level tick).
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CampfireBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[4];
    private final int[] cookingProgress = new int[4], cookingTime = new int[4];

    public CampfireBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public Optional<RecipeHolder<CampfireCookingRecipe>> getCookableRecipe(ItemStack stack) {
        if (Arrays.stream(items).noneMatch(ItemStack::isEmpty)) return Optional.empty();
        return level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), level);
    }

    /**
     * The entity is ignored: the game leaves a creative player's stack whole and sends a
     * block-change event, while this stub always takes one item.
     */
    public boolean placeFood(@Nullable LivingEntity entity, ItemStack stack, int cookTime) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) continue;
            cookingTime[i] = cookTime;
            cookingProgress[i] = 0;
            items[i] = stack.split(1);
            setChanged();
            return true;
        }
        return false;
    }

    public static void cookTick(Level level, BlockPos pos, BlockState state, CampfireBlockEntity fire) {
        for (int i = 0; i < fire.items.length; i++) {
            ItemStack raw = fire.items[i];
            if (raw.isEmpty() || ++fire.cookingProgress[i] < fire.cookingTime[i]) continue;
            SingleRecipeInput input = new SingleRecipeInput(raw);
            ItemStack done = level.getRecipeManager().getRecipeFor(RecipeType.CAMPFIRE_COOKING, input, level)
                    .map(r -> r.value().assemble(input, level.registryAccess())).orElse(raw);
            // The game drops the result through its container-drop helper with a random offset and
            // sends a block update and game event; here it spawns at the block's centre.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, done));
            fire.items[i] = ItemStack.EMPTY;
            fire.setChanged();
        }
    }
}
