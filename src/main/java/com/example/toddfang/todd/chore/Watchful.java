/*
 * Holds two chores that react to things around Todd rather than to the player. Investigate walks
 * to a point and looks around for a fixed number of steps. Defend keeps fighting hostiles found
 * around todd.camp. Defend arms Todd and drives todd.combat while it runs, and its stop undoes
 * both.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Attention that isn't about the player: checking on a noise and fighting
 * whatever comes for the camp.
 */
public final class Watchful {

  /**
   * Only holds the nested chores and is never instantiated.
   */
  private Watchful() {}

  /** Goes to where something else happened and looks around. */
  public static final class Investigate extends Chore {

    private final Vec3 at;
    private int looked;

    public Investigate(Todd todd, Vec3 at) {
      super(todd);
      this.at = at;
    }

    @Override
    protected boolean step(ServerLevel level) {
      // Once age passes 1000 it ends, even if he never got there.
      if (age > 1000) return true;
      // A stuck path counts as arrival, so he looks toward the point from wherever he stopped
      // instead of retrying forever.
      if (todd.position().distanceTo(at) > 7.0 && !todd.legs.stuck()) {
        todd.legs.goTo(at, Legs.Pace.JOG, 6.0);
        return false;
      }
      todd.legs.stop();
      todd.legs.look(at);
      // looked counts steps spent near the point: the gesture plays at 30, a remark comes at 70 if
      // the mark is within 18 blocks, and the chore finishes at 91.
      if (++looked == 30) todd.playAction(Todd.Action.LOOK_AROUND);
      if (looked == 70) {
        ServerPlayer mark = todd.mark();
        if (mark != null && todd.distanceTo(mark) < 18f)
          Talk.bark(todd, mark, "noise.seen");
      }
      return looked > 90;
    }

    @Override
    public String name() {
      return "going to see what that was";
    }
  }

  /** Fights hostiles that come near the camp. */
  public static final class Defend extends Chore {

    @Nullable private LivingEntity foe;

    public Defend(Todd todd) {
      super(todd);
    }

    /** The first hostile within reach of the camp, if he is near the camp himself. */
    @Nullable
    public static Mob raider(ServerLevel level, Todd todd) {
      var camp = todd.camp;
      // With no camp, or with Todd 40 or more blocks from it, there is no raider at all.
      if (camp == null || !camp.closerThan(todd.blockPosition(), 40)) return null;
      // The box is the camp block grown 14 blocks each way, a 29-block cube. The first match in
      // the returned order wins, not the nearest.
      var hit = level.getEntitiesOfClass(
          Mob.class, new AABB(camp).inflate(14),
          m -> m instanceof Enemy && m.isAlive());
      return hit.isEmpty() ? null : hit.get(0);
    }

    @Override
    protected boolean step(ServerLevel level) {
      // The same foe is kept while it lives, and a new one is searched for only after it dies.
      if (foe == null || !foe.isAlive()) {
        foe = raider(level, todd);
        if (foe == null) return true;
      }
      todd.setArmed(true);
      todd.combat.engage(foe);
      return false;
    }

    @Override
    public boolean urgent() {
      return true;
    }

    @Override
    public void stop() {
      // Undoes what step set, so he is disarmed and without a target once the chore ends.
      todd.setArmed(false);
      todd.combat.setTarget(null);
    }

    @Override
    public String name() {
      return "defending the camp";
    }
  }
}
