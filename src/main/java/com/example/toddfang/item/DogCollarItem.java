/*
 * Builds collar stacks, naming one after its dog when a usable name is given.
 */
package com.example.toddfang.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A dog's collar; stackable, optionally named after its dog.
 */
public class DogCollarItem extends Item {
    public DogCollarItem(Properties props) {
        super(props);
    }

    /** A collar stack carrying the given dog's name, if any. */
    public static ItemStack forDog(String name) {
        // DOG_COLLAR.get() resolves a deferred holder, so call this only after item registration
        // has completed.
        ItemStack stack = new ItemStack(ToddItems.DOG_COLLAR.get());
        // Null, empty or whitespace-only names leave the default item name; "Rex" becomes "Rex's
        // Collar".
        if (name != null && !name.isBlank()) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(name + "'s Collar"));
        }
        return stack;
    }
}
