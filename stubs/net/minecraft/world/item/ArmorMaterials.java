// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials the mod tells apart.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.core.Holder;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> IRON = of(2, 6, 5, 2, 0f);
    public static final Holder<ArmorMaterial> DIAMOND = of(3, 8, 6, 3, 2f);
    /**
     * Netherite's knockback resistance of 0.1 is left out here.
     */
    public static final Holder<ArmorMaterial> NETHERITE = of(3, 8, 6, 3, 3f);

    private static Holder<ArmorMaterial> of(int boots, int chest, int legs, int helmet, float toughness) {
        return Holder.direct(new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, boots, ArmorItem.Type.CHESTPLATE, chest,
                ArmorItem.Type.LEGGINGS, legs, ArmorItem.Type.HELMET, helmet), toughness));
    }

    private ArmorMaterials() {}
}
