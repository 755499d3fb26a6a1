/*
 * Stand-in for Minecraft's Player: profile, abilities, inventory (main hand = selected slot),
 * food with natural regeneration, item cooldowns, model parts, forced pose, the attribute modifiers of the
 * held weapon and worn armour, the sleep counter, and the player attack (with the critical hit of a falling player).
 */
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /**
     * Every part is shown and none can be hidden here; Minecraft reads them from synced entity
     * data set by the client.
     */
    private final Set<PlayerModelPart> shownParts = EnumSet.allOf(PlayerModelPart.class);
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    @Nullable private Pose forcedPose;
    private int sleepCounter;
    /** The item modifiers applied for each slot, as the game's equipment check tracks them. */
    private final Map<EquipmentSlot, ItemAttributeModifiers> applied = new EnumMap<>(EquipmentSlot.class);

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public abstract boolean isCreative();
    @Override public abstract boolean isSpectator();

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    public boolean isModelPartShown(PlayerModelPart part) { return shownParts.contains(part); }
    public HumanoidArm getMainArm() { return mainArm; }

    public void setForcedPose(@Nullable Pose pose) {
        forcedPose = pose;
        // Minecraft only stores the forced pose and applies it on the next pose update; this stub
        // sets the pose at once.
        setPose(pose != null ? pose : Pose.STANDING);
    }
    @Nullable public Pose getForcedPose() { return forcedPose; }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return switch (pose) {
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F);
            case CROUCHING -> EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F);
            default -> super.getDefaultDimensions(pose);
        };
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else super.setItemSlot(slot, stack);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Minecraft's hurt also wakes a sleeping player and scales mob damage by difficulty; this
        // stub does neither.
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    /** The player's melee hit: attack damage with the held weapon's modifiers, x1.5 as a critical hit while falling. */
    public void attack(Entity target) {
        updateEquipmentModifiers();
        // There is no attack-cooldown scaling, enchantment bonus, knockback or sweep here, and the
        // critical hit skips Minecraft's charge and blindness checks.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean crit = fallDistance > 0 && !onGround() && !onClimbable() && !isInWater() && !isPassenger()
                && !isSprinting() && target instanceof LivingEntity;
        if (target.hurt(damageSources().playerAttack(this), crit ? damage * 1.5F : damage)) setLastHurtMob(target);
    }

    /** As the game each tick: when a slot's item changed, the old item's modifiers for that slot come off and the new one's go on. */
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemAttributeModifiers now = getItemBySlot(slot).getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            ItemAttributeModifiers was = applied.getOrDefault(slot, ItemAttributeModifiers.EMPTY);
            if (now == was) continue;
            for (ItemAttributeModifiers.Entry e : was.modifiers()) {
                AttributeInstance a = getAttribute(e.attribute());
                if (e.slot() == slot && a != null) a.removeModifier(e.modifier().id());
            }
            for (ItemAttributeModifiers.Entry e : now.modifiers()) {
                AttributeInstance a = getAttribute(e.attribute());
                if (e.slot() == slot && a != null && !a.hasModifier(e.modifier().id())) a.addTransientModifier(e.modifier());
            }
            applied.put(slot, now);
        }
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Minecraft sets a pickup delay and, when asked, the thrower; here neither is set and
        // includeThrowerName is ignored.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    @Override
    public ItemStack eat(Level level, ItemStack food, FoodProperties props) {
        foodData.eat(props.nutrition(), props.saturation());
        return super.eat(level, food, props);
    }

    /**
     * Both flags are ignored; Minecraft uses them to reset the sleep counter and refresh the
     * level's sleeping-player count.
     */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) { stopSleeping(); }

    /** As the game: asleep for 100 ticks, deep enough for the night to be skipped. */
    public boolean isSleepingLongEnough() { return isSleeping() && sleepCounter >= 100; }

    @Override
    public void tick() {
        updateEquipmentModifiers();
        sleepCounter = isSleeping() ? Math.min(100, sleepCounter + 1) : 0;
        super.tick();
        if (!level().isClientSide && isAlive()) foodData.tick(this);
        cooldowns.tick();
    }
}
