/*
 * Stand-in for authcore's VoxelBodies (small working replacement): limb damage per entity, kept by
 * its UUID so a client copy reads the same injuries. As a game-bus subscriber it hears every hit a
 * living entity takes (LivingDamageEvent.Post). The limb hit is where the attacker's declared
 * strike line (declareStrike/clearStrike) or, without one, his line of sight passes the victim.
 * Damage adds up per limb: a quarter of the victim's max health makes the limb half broken, half of
 * it fully broken. injuries packs that as two bits a limb (right arm 0x1 half / 0x2 full, left arm
 * 0x4/0x8, right leg 0x10/0x20, left leg 0x40/0x80); a body back at full health has healed.
 */
package com.rezero.authcore.voxel.common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber(modid = "authcore")
public final class VoxelBodies {
    private static final Map<UUID, float[]> DAMAGE = new HashMap<>();
    private static final Map<Entity, Vec3[]> STRIKES = new WeakHashMap<>();

    private VoxelBodies() {}

    public static void declareStrike(Entity attacker, Vec3 from, Vec3 to) { STRIKES.put(attacker, new Vec3[] { from, to }); }

    public static void clearStrike(Entity attacker) { STRIKES.remove(attacker); }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post e) { hurt(e.getEntity(), e.getSource().getEntity(), e.getNewDamage()); }

    private static void hurt(LivingEntity victim, @Nullable Entity attacker, float amount) {
        if (attacker == null || amount <= 0) return;
        int limb = part(victim, attacker).ordinal() - VoxelBodyPart.RIGHT_ARM.ordinal();
        if (limb >= 0) DAMAGE.computeIfAbsent(victim.getUUID(), e -> new float[4])[limb] += amount;
    }

    public static int injuries(Entity e) {
        float[] d = DAMAGE.get(e.getUUID());
        if (d == null || !(e instanceof LivingEntity l)) return 0;
        if (l.getHealth() >= l.getMaxHealth()) {
            DAMAGE.remove(e.getUUID());
            return 0;
        }
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            float f = d[i] / l.getMaxHealth();
            if (f >= 0.5f) bits |= 2 << (2 * i);
            else if (f >= 0.25f) bits |= 1 << (2 * i);
        }
        return bits;
    }

    /** The body part where the strike line comes closest to the victim's vertical axis. */
    private static VoxelBodyPart part(LivingEntity v, Entity attacker) {
        Vec3[] line = STRIKES.get(attacker);
        Vec3 from = line != null ? line[0] : attacker.getEyePosition();
        Vec3 to = line != null ? line[1] : from.add(attacker.getLookAngle().scale(8));
        double dx = to.x - from.x, dz = to.z - from.z, len2 = dx * dx + dz * dz;
        double t = len2 < 1e-6 ? 1 : Math.max(0, Math.min(1, ((v.getX() - from.x) * dx + (v.getZ() - from.z) * dz) / len2));
        double hx = from.x + dx * t - v.getX(), hz = from.z + dz * t - v.getZ();
        double h = (from.y + (to.y - from.y) * t - v.getY()) / v.getBbHeight();
        double yaw = Math.toRadians(v.getYRot());
        double side = -hx * Math.cos(yaw) - hz * Math.sin(yaw); // > 0 on the victim's right
        if (h >= 0.75) return VoxelBodyPart.HEAD;
        if (h < 0.375) return side >= 0 ? VoxelBodyPart.RIGHT_LEG : VoxelBodyPart.LEFT_LEG;
        if (Math.abs(side) < v.getBbWidth() * 0.4) return VoxelBodyPart.BODY;
        return side > 0 ? VoxelBodyPart.RIGHT_ARM : VoxelBodyPart.LEFT_ARM;
    }
}
