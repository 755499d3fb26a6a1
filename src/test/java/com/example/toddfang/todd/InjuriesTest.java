/*
 * Blows on Todd's right (axe) arm through the stand-in start: the player stands in front of him and
 * strikes aiming at that arm until the voxel body reads it half broken; Combat then reads the axe
 * hand down (the knife hand whole) and his only strike is the kick; his client copy shows the wound.
 */
package com.example.toddfang.todd;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InjuriesTest {
    @Test
    void blowsOnTheAxeArmLeaveHimOnlyKicks(@TempDir Path world) {
        Main.Host host = Main.boot(world);
        host.run("/gamemode creative"); // he takes a creative player's blows without turning on him
        host.run("/todd here");
        Todd todd = host.level.getEntitiesOfClass(Todd.class, host.player.getBoundingBox().inflate(16), t -> true).get(0);
        assertFalse(todd.combat.axeHandDown());
        // 0.6 a blow after armour: a quarter of his 50 health takes 21 blows.
        for (int i = 0; i < 22; i++) {
            // in front of his body (his head may look elsewhere), aiming at its right arm
            double yaw = Math.toRadians(todd.getYRot());
            Vec3 front = todd.position().add(-Math.sin(yaw) * 2, 0, Math.cos(yaw) * 2);
            Vec3 arm = new Vec3(todd.getX() - Math.cos(yaw) * 0.4, todd.getY() + 1.1, todd.getZ() - Math.sin(yaw) * 0.4);
            host.run(String.format("/tp @s %.3f %.3f %.3f", front.x, front.y, front.z));
            host.run(String.format("/look %.3f %.3f %.3f", arm.x, arm.y, arm.z));
            host.run("/attack " + todd.getUUID());
            host.ticks(11);
        }
        assertEquals(0x1, todd.combat.injuryBits(), "right arm half broken, nothing else");
        assertTrue(todd.combat.axeHandDown());
        assertFalse(todd.combat.knifeHandDown());
        assertEquals(Strike.KICK, Strike.choose(todd, host.player, null, todd.combat.injuryBits()));
        // the client copy reads the same wound (its arm pose, the axe out of that hand)
        Todd copy = Minecraft.getInstance().level.getEntitiesOfClass(Todd.class, host.player.getBoundingBox().inflate(16)).get(0);
        assertTrue(copy.combat.axeHandDown(), "the copy's broken arm");
    }
}
