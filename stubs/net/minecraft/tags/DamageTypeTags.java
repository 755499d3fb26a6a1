// Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod reads, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            TagKey.table(Registries.DAMAGE_TYPE, "bypasses_invulnerability", "fell_out_of_world", "generic_kill");
    /**
     * The game's bypasses_armor tag also lists dragon_breath and stalagmite, which this table
     * lacks.
     */
    public static final TagKey<DamageType> BYPASSES_ARMOR = TagKey.table(Registries.DAMAGE_TYPE, "bypasses_armor",
            "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "starve", "fall", "freeze",
            "magic", "indirect_magic", "fell_out_of_world", "generic_kill", "sonic_boom", "outside_border");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE =
            TagKey.table(Registries.DAMAGE_TYPE, "bypasses_resistance", "fell_out_of_world", "generic_kill");

    private DamageTypeTags() {}
}
