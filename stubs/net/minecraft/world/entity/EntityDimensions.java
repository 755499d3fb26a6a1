/*
 * Stand-in for Minecraft's EntityDimensions: width, height and eye height of a hitbox.
 */
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Holds no attachment points, unlike the game's record.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, false); }
    public static EntityDimensions fixed(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, true); }
    public EntityDimensions scale(float f) { return fixed ? this : new EntityDimensions(width * f, height * f, eyeHeight * f, false); }
    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye, fixed); }

    public AABB makeBoundingBox(Vec3 p) {
        float w = width / 2.0F;
        return new AABB(p.x - w, p.y, p.z - w, p.x + w, p.y + height, p.z + w);
    }
}
