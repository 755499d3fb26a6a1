// Stand-in for Minecraft's ParticleType: a kind of particle, named by its vanilla id.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String id;

    ParticleType(String id) { this.id = id; }

    @Override public String toString() { return "minecraft:" + id; }
}
