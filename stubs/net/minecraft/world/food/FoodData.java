/*
 * Stand-in for Minecraft's FoodData: food level, saturation and exhaustion, with natural
 * regeneration when well fed and starving when empty.
 */
package net.minecraft.world.food;

import net.minecraft.world.entity.player.Player;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public int getFoodLevel() { return foodLevel; }

    public void eat(int nutrition, float saturation) {
        foodLevel = Math.min(20, foodLevel + nutrition);
        saturationLevel = Math.min(foodLevel, saturationLevel + saturation);
    }

    public void addExhaustion(float amount) { exhaustionLevel = Math.min(40.0F, exhaustionLevel + amount); }

    public void tick(Player player) {
        if (exhaustionLevel > 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0) saturationLevel = Math.max(0, saturationLevel - 1);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
        boolean hurt = player.getHealth() < player.getMaxHealth();
        // Minecraft's fast saturation healing every 10 ticks is missing.
        if (foodLevel >= 18 && hurt && ++tickTimer >= 80) {
            player.heal(1.0F);
            addExhaustion(6.0F);
            tickTimer = 0;
        } else if (foodLevel <= 0 && ++tickTimer >= 80) {
            // Only Easy's rule is kept; in Minecraft, Normal starves to 1 health and Hard to
            // death.
            if (player.getHealth() > 10.0F) player.hurt(player.damageSources().starve(), 1.0F);
            tickTimer = 0;
        } else if (!hurt && foodLevel > 0) tickTimer = 0;
    }
}
