/* Stand-in for NeoForge's RegisterClientExtensionsEvent: mods attach client extensions to their mob effects, into the host's table. */
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.bus.api.Event;

public class RegisterClientExtensionsEvent extends Event {
    private final Map<MobEffect, IClientMobEffectExtensions> mobEffects;

    public RegisterClientExtensionsEvent(Map<MobEffect, IClientMobEffectExtensions> mobEffects) { this.mobEffects = mobEffects; }

    @SafeVarargs
    public final void registerMobEffect(IClientMobEffectExtensions extensions, Holder<MobEffect>... effects) {
        for (Holder<MobEffect> e : effects) mobEffects.put(e.value(), extensions);
    }
}
