// Stand-in for Minecraft's Position: a point with double coordinates (Vec3 is one).
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
