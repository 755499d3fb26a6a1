/*
 * Spawns Todd on the server and keeps him to one instance. Every 100 ticks, onServerTick checks
 * the game rule, the config and the Chronicle. If no living Todd is loaded and any wait after an
 * absence or a death is over, it picks a player through candidate, finds a hidden spot with
 * farSpot and spawns him there, restoring a stashed save if the Chronicle holds one. onJoin then
 * enforces generations so only the current copy stays, and stash writes his full data back into
 * the Chronicle for a later return. relocateNear reuses farSpot to move an existing Todd.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.ToddRegistry;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.todd.Todd;
import com.rezero.authcore.api.ModGate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Clock checks: ensuring a present Todd exists, and keeping him off top of the player. */
@EventBusSubscriber(modid = "toddfang")
public final class Arrival {

  public static final double MIN_DIST = 96.0;
  private static final int FIRST_ARRIVAL_TICKS = 3600;

  private Arrival() {}

  /**
   * Every 100 ticks: if no living Todd is loaded, spawns him out of sight of a player.
   */
  @SubscribeEvent
  public static void onServerTick(ServerTickEvent.Post e) {
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    // Everything below runs only on every 100th server tick, about every five seconds at 20 ticks
    // per second.
    if (server == null || server.getTickCount() % 100 != 0) return;
    ServerLevel overworld = server.overworld();
    if (!overworld.getGameRules().getBoolean(ToddGameRules.ENABLED)
        || !ToddConfig.spawns()) return;
    Chronicle chronicle = Chronicle.get();
    if (chronicle == null) return;
    if (loadedTodd(server) != null) return; // he exists.

    // Counts whole days since the world began: a day time of 250000 gives day 10.
    long day = overworld.getDayTime() / 24_000L;
    // An absentUntilDay of -1 means no absence is set. With a value of 12, he stays away through
    // day 11 and can arrive on day 12.
    if (chronicle.absentUntilDay() >= 0 && day < chronicle.absentUntilDay()) return; // away until that day
    // After a death, wait 10 days before returning.
    if (chronicle.diedDay() >= 0 && day - chronicle.diedDay() < 10L) return;

    // Arriving so soon after the world begins doesn't fit.
    ServerPlayer player = candidate(overworld, chronicle);
    if (player == null) return;
    if (!ModGate.allows(player, "toddfang")) return;

    // The first spawn is placed 100 to 140 blocks away, farther than the 80 to 110 that
    // relocateNear uses.
    Vec3 at = farSpot(overworld, player, 100, 140);
    if (at == null) return;

    Todd todd = ToddRegistry.TODD.get().create(overworld);
    if (todd == null) return;
    // A stashed instance returns with its saved data, minus its old position.
    // Otherwise a brand new body.
    boolean fromStash = chronicle.stash() != null;
    if (fromStash) {
      // The stash is copied so that removing Pos leaves the Chronicle's own tag unchanged until it
      // is cleared below.
      CompoundTag saved = chronicle.stash().copy();
      saved.remove("Pos");
      todd.load(saved); // restores the saved state.
    }
    // The position comes from farSpot. The yaw is random, anywhere in the full turn.
    todd.moveTo(at.x, at.y, at.z, overworld.random.nextFloat() * 360f, 0f);
    // The generation is set before the entity is added because onJoin reads it on join. A nonzero
    // value keeps onJoin out of the branch that discards every other Todd.
    todd.setGen(chronicle.nextGen());
    todd.setMark(player); // the player he came for.
    if (chronicle.returnBandaged()) { // didn't heal elsewhere: continue bandaged
      todd.setBandaged(true);
      chronicle.setReturnBandaged(false);
      chronicle.setAbsentUntilDay(-1L); // his absence ends here
    }
    // The stash is cleared either way, since the new body now carries that state.
    chronicle.setStash(null);

    overworld.addFreshEntity(todd); // onJoin checks his generation.
    ToddFangMod.LOGGER.info("[Todd] {} a {} blocchi da {} ({})",
        fromStash ? "torna dal viaggio" : "arriva",
        Math.round(at.distanceTo(player.position())), player.getName().getString(),
        todd.isBandaged() ? "bendato" : ("gen " + chronicle.gen()));
  }

  /** The first survival player he can come for: not one who killed him in the last
   *  10 days, and only once the player or the world has run a while (unless a stash waits). */
  @Nullable
  private static ServerPlayer candidate(ServerLevel overworld, Chronicle chronicle) {
    long day = overworld.getDayTime() / 24_000L;
    // Players are tried in the level's list order, and the first one that passes is returned.
    for (ServerPlayer p : overworld.players()) {
      if (p.isSpectator() || p.isCreative()) continue;
      // Without a stash, wait until the player or the world has been around a while.
      if (chronicle.stash() == null) {
        // It waits unless the player entity has existed for 3600 ticks or the world for 7200, that
        // is three and six minutes at 20 ticks per second.
        if (p.tickCount < FIRST_ARRIVAL_TICKS && overworld.getGameTime() < 7200) continue;
      }
      var bond = Bond.of(p);
      // killedDay is -1 when he was never killed. A kill on day 20 blocks this player through day
      // 29.
      if (bond.killedDay >= 0 && day - bond.killedDay < 10) continue; // killed him recently
      return p;
    }
    return null;
  }

  /** The instance that exists alive in the world, if any. */
  @Nullable
  public static Todd loadedTodd(MinecraftServer server) {
    // Scans every entity in every level and returns the first living Todd, so the cost grows with
    // the number of loaded entities.
    for (ServerLevel l : server.getAllLevels())
      for (var e : l.getAllEntities())
        if (e instanceof Todd t && t.isAlive()) return t;
    return null;
  }

  /** A standable spot between min and max blocks from the player, roughly behind
   *  them and out of their line of sight, in loaded chunks; null if none is found. */
  @Nullable
  public static Vec3 farSpot(ServerLevel level, ServerPlayer p, double min, double max) {
    // The random source comes from Loop and is chosen by whether this player's intent is in the
    // friend phase.
    Rng rng = Bond.of(p).intent.phase() == Intent.Phase.FRIEND
        ? Loop.friendly(level, 2679L)
        : Loop.plan(level, 2679L);
    // Only the horizontal part of the look is kept. Looking straight up or down leaves zero, and
    // atan2 of zeros then gives facing as if the player looked along +z.
    Vec3 look = p.getViewVector(1f).multiply(1, 0, 1);
    // facing is the angle straight behind the player. Looking along +z, look is (0,0,1), atan2
    // gives 0 and adding pi gives pi, so the offsets below leave x unchanged and subtract d from
    // z.
    double facing = Math.atan2(-look.x, look.z) + Math.PI;
    for (int i = 0; i < 24; i++) {
      // The first 12 tries spread within a quarter turn on either side of behind. The last 12
      // widen to 0.9 pi on either side, almost all the way round.
      double ang = facing + (rng.nextDouble() - 0.5) * Math.PI * (i < 12 ? 1.0 : 1.8);
      double d = min + rng.nextDouble() * (max - min);
      int x = (int) Math.floor(p.getX() - Math.sin(ang) * d);
      int z = (int) Math.floor(p.getZ() + Math.cos(ang) * d);
      // A spot in an unloaded chunk is skipped rather than loaded.
      if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue;
      // The heightmap gives the first free y above the top blocking block, ignoring leaves, so the
      // feet land on the surface.
      int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
      BlockPos feet = new BlockPos(x, y, z);
      if (!standable(level, feet)) continue;
      Vec3 at = Vec3.atBottomCenterOf(feet);
      if (visible(level, p, at)) continue;
      return at;
    }
    // After 24 failed tries the result is null, and both callers then simply do nothing.
    return null;
  }

  static boolean standable(Level level, BlockPos feet) {
    // The spot needs a solid full block below, no collision at feet or head height, no water at
    // the feet and no lava beneath.
    return level.getBlockState(feet.below()).isSolidRender(level, feet.below())
        && level.getBlockState(feet).getCollisionShape(level, feet).isEmpty()
        && level.getBlockState(feet.above()).getCollisionShape(level, feet.above()).isEmpty()
        && !level.getFluidState(feet).is(FluidTags.WATER)
        && !level.getFluidState(feet.below()).is(FluidTags.LAVA);
  }

  static boolean visible(Level level, ServerPlayer p, Vec3 at) {
    var eye = p.getEyePosition();
    var head = at.add(0, 1.6, 0);
    // The ray runs from the player's eyes to 1.6 blocks above the spot, using visual block shapes
    // and letting fluids through.
    var hit = level.clip(new ClipContext(eye, head,
        ClipContext.Block.VISUAL,
        ClipContext.Fluid.NONE, p));
    // MISS means nothing blocked the ray, so the spot is in view and farSpot rejects it.
    return hit.getType() == HitResult.Type.MISS;
  }

  /**
   * Moves him to a hidden spot 80 to 110 blocks from the player, if both are in
   * the same level. A camp left far behind is forgotten.
   */
  public static void relocateNear(Todd todd, ServerPlayer p) {
    ServerLevel level = (ServerLevel) todd.level();
    // If they are in different levels nothing happens, because farSpot samples the player's level.
    if (p.level() != level) return;
    Vec3 at = farSpot(level, p, 80, 110);
    if (at == null) return;
    todd.teleportTo(at.x, at.y, at.z);
    // Stopping navigation drops the old path, which led somewhere in the old surroundings.
    todd.getNavigation().stop();
    // If we moved 150 blocks or more from the camp, forget it
    if (todd.camp != null && !todd.camp.closerThan(BlockPos.containing(at), 150)) todd.camp = null;
    ToddFangMod.LOGGER.info("[Todd] viaggia: ora a {} blocchi da {}",
        Math.round(at.distanceTo(p.position())), p.getName().getString());
  }

  /** Enforces a generation on every join: older copies don't survive. */
  @SubscribeEvent
  public static void onJoin(EntityJoinLevelEvent e) {
    // Generations are enforced only on the server side.
    if (e.getLevel().isClientSide()) return;
    if (!(e.getEntity() instanceof Todd todd)) return;
    Chronicle chronicle = Chronicle.get();
    if (chronicle == null) return;
    if (todd.gen() == 0) { // first instance: gets the next generation
      todd.setGen(chronicle.nextGen());
      chronicle.setStash(null); // a fresh cycle: there's nothing to return
      // Any other Todd is discarded.
      for (ServerLevel l : ((ServerLevel) e.getLevel()).getServer().getAllLevels())
        for (var other : l.getAllEntities())
          if (other instanceof Todd t2 && t2 != todd) t2.discard();
    } else if (todd.gen() < chronicle.gen()) {
      // Cancelling the join keeps the outdated copy out of the world entirely.
      e.setCanceled(true); // an outdated copy is refused.
      ToddFangMod.LOGGER.info("[Todd] copia vecchia (gen {} < {}) scartata", todd.gen(), chronicle.gen());
      return;
    }
    // The current one is in the world: the stash is no longer needed.
    if (chronicle.stash() != null) chronicle.setStash(null);
  }

  /** Saves his full data into the Chronicle, unless he is an outdated copy. */
  public static void stash(Todd todd) {
    Chronicle chronicle = Chronicle.get();
    // An outdated copy never overwrites the stash. saveWithoutId writes his full entity data,
    // which onServerTick later feeds to todd.load.
    if (chronicle == null || todd.gen() < chronicle.gen()) return;
    CompoundTag tag = new CompoundTag();
    todd.saveWithoutId(tag);
    chronicle.setStash(tag);
  }
}
