/*
 * Stand-in for Minecraft's Zombie: a hostile mob that walks at the nearest player within its
 * follow range (creative and spectator ones left alone) and hits him in reach, once a second.
 */
package net.minecraft.world.entity.monster;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends PathfinderMob implements Enemy {
    private int attackCooldown;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override
    protected void customServerAiStep() {
        if (attackCooldown > 0) attackCooldown--;
        Player p = level().getNearestPlayer(getX(), getY(), getZ(), getAttributeValue(Attributes.FOLLOW_RANGE), true);
        setTarget(p);
        if (p == null || !p.isAlive()) {
            getNavigation().stop();
            return;
        }
        getLookControl().setLookAt(p.getEyePosition());
        double reach = getBbWidth() * 2.0F * getBbWidth() * 2.0F + p.getBbWidth();
        if (distanceToSqr(p) > reach) {
            if (tickCount % 10 == 0 || getNavigation().isDone()) getNavigation().moveTo(p, 1.0);
        }
        else if (attackCooldown == 0) {
            attackCooldown = 20;
            swing(InteractionHand.MAIN_HAND);
            doHurtTarget(p);
        }
    }
}
