// Stand-in for Minecraft's SimpleParticleType: a particle with no options, its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    SimpleParticleType(String id) { super(id); }
}
