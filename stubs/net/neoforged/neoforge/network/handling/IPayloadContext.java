/* Stand-in for NeoForge's IPayloadContext: the context a payload handler runs in (nothing the mod reads). */
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
