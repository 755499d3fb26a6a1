/*
 * Runs a villager trade as a chore whose step is called repeatedly and returns true once it is
 * done. The trading hours come from the day clock, and near picks the closest adult, awake
 * villager. step walks Todd over and holds both of them still, facing each other, while a talk
 * counter runs. It then picks the first offer he can afford, removes its costs from todd.stock and
 * adds a copy of the result. The seller and the counter live on the instance between steps.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Todd;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * The villager deal: walks to the nearest villager, talks, takes the first
 * offer he can pay for, and keeps what he bought. Only during the day's
 * opening hours.
 */
public final class Trade extends Chore {

  private static final long OPEN = 2000, CLOSE = 9000;

  public static boolean open(ServerLevel level) {
    // Day time keeps counting up across days, so the remainder is the time within the current day:
    // 26500 becomes 2500, which falls inside 2000 to 9000.
    long t = level.getDayTime() % 24000L;
    return t >= OPEN && t < CLOSE;
  }

  @Nullable private Villager seller;
  private int talked;

  public Trade(Todd todd) {
    super(todd);
  }

  /** The nearest grown, awake villager within 64 blocks, or null if none are around. */
  @Nullable
  private static Villager near(ServerLevel level, Todd todd) {
    // The box extends 64 blocks from the bounding box on every axis, so it is a cube rather than a
    // sphere.
    List<Villager> v =
        level.getEntitiesOfClass(
            Villager.class,
            todd.getBoundingBox().inflate(64),
            x -> x.isAlive() && !x.isBaby() && !x.isSleeping());
    // Squared distance gives the same order as true distance without taking square roots.
    v.sort(Comparator.comparingDouble(x -> x.distanceToSqr(todd)));
    return v.isEmpty() ? null : v.get(0);
  }

  /** Whether it is trading hours and there is a villager to trade with. */
  public static boolean available(ServerLevel level, Todd todd) {
    return open(level) && near(level, todd) != null;
  }

  @Override
  protected boolean step(ServerLevel level) {
    // The chore ends once age passes 2000 or the hours close, even in the middle of a
    // conversation.
    if (age > 2000 || !open(level)) return true;
    // A dead seller is replaced by the nearest villager. talked is not reset, so time already
    // spent talking carries over to the new seller.
    if (seller == null || !seller.isAlive()) {
      seller = near(level, todd);
      if (seller == null) return true;
    }
    // Within 2.6 blocks he stops and talks. Otherwise he follows, and the chore ends only if the
    // path is unreachable.
    if (todd.distanceTo(seller) > 2.6) {
      todd.legs.follow(seller, Legs.Pace.STROLL, 2.2);
      return todd.legs.unreachable();
    }
    todd.legs.stop();
    todd.legs.look(seller.getEyePosition());
    // Erasing the villager's walk target and giving it a look target on Todd keep it standing and
    // facing him while the counter runs.
    seller.getNavigation().stop();
    seller.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    seller.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(todd, true));
    talked++;
    // The gesture and ambient sound play once, on the 20th step in range. The deal waits until the
    // 70th.
    if (talked == 20) {
      todd.playAction(Todd.Action.OFFER);
      level.playSound(null, seller.blockPosition(), SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 0.8f, 1f);
    }
    if (talked < 70) return false;
    MerchantOffer deal = deal();
    if (deal == null) {
      level.playSound(null, seller.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL, 0.8f, 1f);
      return true;
    }
    take(deal.getCostA());
    take(deal.getCostB());
    todd.stock.add(deal.getResult().copy());
    deal.increaseUses();
    todd.playAction(Todd.Action.OFFER);
    level.playSound(null, seller.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 0.8f, 1f);
    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, seller.getX(),
        seller.getEyeY() + 0.3, seller.getZ(), 4, 0.3, 0.2, 0.3, 0.0);
    ToddFangMod.LOGGER.info("[Todd] scambia {} per {}", deal.getCostA(), deal.getResult());
    return true;
  }

  private void take(ItemStack cost) {
    // An empty cost, usually the second one, removes nothing.
    if (!cost.isEmpty()) todd.stock.take(cost.getItem(), cost.getCount());
  }

  private boolean pays(ItemStack cost) {
    // An empty cost counts as paid, so offers without a second cost pass.
    return cost.isEmpty() || todd.stock.count(cost.getItem()) >= cost.getCount();
  }

  @Nullable
  private MerchantOffer deal() {
    // Offers are tried in the seller's list order. The first one that is in stock and affordable
    // wins, not the cheapest.
    for (MerchantOffer o : seller.getOffers())
      if (!o.isOutOfStock() && pays(o.getCostA()) && pays(o.getCostB())) return o;
    return null;
  }

  @Override
  public String name() {
    return "at the village";
  }
}
