/*
 * Runs the server half of the chase stamina system once per player tick. Every fourth tick it
 * decides whether a hunting Todd is after the player, then derives movement and sprint facts and
 * feeds them to that player's ChaseStamina. It turns the results into stumbles, a forced lying
 * pose, a movement-speed attribute modifier and stamina packets. Per-player State lives in STATES
 * keyed by UUID; the tick, pin and fall entry points create it lazily, and logout or respawn drops
 * it. Jumps, scene pins and forced falls arrive through separate handlers but write into the same
 * State, and everything the client must see goes out through send.
 */
package com.example.toddfang.chase;

import com.example.toddfang.net.Net;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Server side of the chase: feeds ChaseStamina the live movement facts each tick and applies its
 *  output — the movement-speed modifier, stumbles, the lying pose after a fall — and syncs the
 *  stamina state to the client. Jumps are caught by their own event handler. */
@EventBusSubscriber(modid = "toddfang")
public final class ChaseRun {
    /**
     * Public so the client can see the chase modifier on another player's movement-speed
     * attribute. applySpeed always removes and re-adds under this one id, so at most one such
     * modifier exists per player.
     */
    public static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("toddfang", "chase_run");
    /**
     * Inflation of the player's bounding box for isChased; hunterComing searches a wider 120.
     */
    private static final double CHASE_RANGE = 96.0;

    private ChaseRun() {}

    private static final class State {
        final ChaseStamina stamina = new ChaseStamina();
        boolean chased;        // a hunting Todd targets this player within range; refreshed every 4 ticks
        /**
         * Value of chased in the last packet, so the tick can send one more packet when chased
         * turns off.
         */
        boolean sentChased;
        boolean lying;         // forced lying pose is applied
        boolean pinned;        // held on the ground by a scene until released
        boolean wasSprinting;  // last grounded tick's sprint state
        int heldTicks;         // how long the fall has been held while a hunter is coming
        int pinTicks;          // how long the player has been pinned — bounded so a pin can't last forever
        /**
         * Position at the end of the previous tick, used to measure this tick's horizontal
         * movement; both start at 0 for a new State.
         */
        double lastX;
        double lastZ;
        float applied;         // last speed modifier amount actually written to the attribute
        /**
         * Replaced with a fresh random int on every stumble and carried in each packet.
         */
        int seed;              // stumble pattern seed for the client
    }

    /**
     * Entries persist until logout or respawn; pin and fall can create one before the player's
     * first tracked tick.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    private static final Random RNG = new Random();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        State s = STATES.computeIfAbsent(sp.getUUID(), u -> new State());

        // The entity search runs only every fourth tick; the ticks in between reuse the last
        // answer.
        if (sp.tickCount % 4 == 0) s.chased = isChased(sp);

        double dx = sp.getX() - s.lastX;
        double dz = sp.getZ() - s.lastZ;
        s.lastX = sp.getX();
        s.lastZ = sp.getZ();
        boolean moving = dx * dx + dz * dz > 0.0025; // more than 5cm/tick horizontally
        // Airborne ticks keep the sprint state of the last grounded tick.
        boolean sprinting = sp.isSprinting() || (!sp.onGround() && s.wasSprinting);
        // Updated only on the ground, so a jump taken from a sprint keeps counting as sprinting
        // until landing.
        if (sp.onGround()) s.wasSprinting = sp.isSprinting();

        // tick returns a stumble event code: 0 means none, any other value calls stumbled, and 2
        // is treated as out of breath (wheeze sound).
        int event = s.stamina.tick(s.chased, sprinting, moving, RNG.nextFloat(), RNG.nextFloat());
        // Landing is checked only when tick raised nothing, so one tick never yields two stumbles.
        // It fires on the first grounded tick while stamina still marks the player airborne.
        if (event == 0 && s.stamina.airborne && sp.onGround()) {
            event = s.stamina.landed(RNG.nextFloat(), RNG.nextFloat());
        }
        if (event != 0) stumbled(sp, s, event == 2);

        // A pin held for more than 20*60 = 1200 ticks (one minute at 20 ticks per second) releases
        // itself; pinTicks resets on every unpinned tick.
        if (s.pinned) {
            // Automatic release after a long pin.
            if (++s.pinTicks > 20 * 60) { pin(sp, false); }
        } else {
            s.pinTicks = 0;
        }
        // Runs after stumble handling, so a fall started this tick already gets the lying pose.
        tickFall(sp, s);

        if (s.stamina.exhausted && sprinting) sp.setSprinting(false); // spent: no more sprinting

        applySpeed(sp, s, s.stamina.speed(s.chased, sprinting));

        // While chased, state goes out every other tick. When chased turns false, the mismatch
        // with sentChased sends one final packet and then sending stops.
        if ((s.chased && sp.tickCount % 2 == 0) || s.chased != s.sentChased) send(sp, s);
    }

    /** A jump while chased costs stamina; running out of breath on it stumbles the player. */
    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // get rather than computeIfAbsent: a player with no state cannot be chased yet, so the
        // jump costs nothing.
        State s = STATES.get(sp.getUUID());
        if (s == null || !s.chased) return;
        // Only a return of 2 stumbles, and always as the out-of-breath kind.
        if (s.stamina.jumped() == 2) stumbled(sp, s, true);
    }

    /** Applies the lying pose while a fall (or a pin) keeps the player down, lets a scene take over
     *  the fall, and holds the fall longer while a hunter is coming. */
    private static void tickFall(ServerPlayer sp, State s) {
        ChaseStamina st = s.stamina;
        // Down while pinned, or during a FALL stumble with a positive counter for which
        // ChaseStamina.lying accepts FALL.ticks minus stumbleTicks.
        boolean lying = s.pinned
                || (st.stumble == ChaseStamina.Variant.FALL && st.stumbleTicks > 0
                    && ChaseStamina.lying(ChaseStamina.Variant.FALL.ticks - st.stumbleTicks));

        // Scenes.onFall is asked on every unpinned lying tick until it accepts; from then on
        // pinned keeps the player down regardless of the stumble counter. Otherwise the fall may
        // be held up to 200 ticks (10 seconds). Because of the && order, holdFall is only called
        // while under that cap and a hunter is coming.
        if (lying && !s.pinned) {
            if (Scenes.onFall(sp)) s.pinned = true;            // a scene took over the fall
            else if (s.heldTicks < 20 * 10 && hunterComing(sp) && st.holdFall()) s.heldTicks++;
        } else if (!lying) s.heldTicks = 0;

        // Effects fire only on the transition into lying; SWIMMING is the pose used to lay the
        // player flat. Particles use the block under the feet and are skipped over air.
        if (lying && !s.lying) {
            sp.setForcedPose(Pose.SWIMMING);
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_BIG_FALL, SoundSource.PLAYERS, 1.0f, 0.8f);
            BlockState ground = sp.level().getBlockState(sp.blockPosition().below());
            if (!ground.isAir() && sp.level() instanceof ServerLevel sl) {
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        sp.getX(), sp.getY() + 0.1, sp.getZ(), 18, 0.5, 0.05, 0.5, 0.1);
            }
        } else if (!lying && s.lying) {
            // pin(false) clears the pose and s.lying itself, so that release path never reaches
            // this branch.
            sp.setForcedPose(null);
        }
        s.lying = lying;
    }

    /** True while a hunting, non-werewolf Todd targeting this player is within 120 blocks. */
    private static boolean hunterComing(ServerPlayer sp) {
        // Unlike isChased, this search covers a wider box, ignores how long the Todd has gone
        // without seeing the player, and excludes werewolves.
        return !sp.level().getEntitiesOfClass(Todd.class,
                sp.getBoundingBox().inflate(120), t -> (t.mode() == Mode.HUNT && t.combat.target() == sp)
                        && !t.isWerewolf()).isEmpty();
    }

    /** Pins or releases the player; releasing also clears the lying pose. */
    public static void pin(ServerPlayer sp, boolean on) {
        // Pinning sets no pose here; the next tickFall sees pinned and applies the lying pose on
        // its transition.
        State s = STATES.computeIfAbsent(sp.getUUID(), u -> new State());
        s.pinned = on;
        if (!on && s.lying) { sp.setForcedPose(null); s.lying = false; }
    }

    /** Forces a fall stumble. */
    public static void fall(ServerPlayer sp) {
        State s = STATES.computeIfAbsent(sp.getUUID(), u -> new State());
        // outOfBreath is false, so there is no wheeze sound, but the seed is still rerolled and a
        // packet sent at once.
        s.stamina.fall();
        stumbled(sp, s, false);
    }

    private static void stumbled(ServerPlayer sp, State s, boolean outOfBreath) {
        // Every stumble rerolls the seed and pushes state immediately, outside the
        // every-other-tick schedule.
        s.seed = RNG.nextInt();
        if (outOfBreath) sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_HURT_DROWN,
                SoundSource.PLAYERS, 0.35f, 0.6f);
        send(sp, s);
    }

    private static void send(ServerPlayer sp, State s) {
        ChaseStamina st = s.stamina;
        // The stumble variant travels as its ordinal, so the receiving side must decode it with
        // the same Variant order.
        Net.send(sp, new Net.Stamina(st.value, s.chased, st.exhausted, st.stumbleTicks, st.stumble.ordinal(), s.seed));
        s.sentChased = s.chased;
    }

    /** True while a hunting Todd targeting the player, who has seen them recently, is in range. */
    private static boolean isChased(ServerPlayer sp) {
        // ticksUnseen < 100 drops a Todd that has gone 100 ticks (5 seconds) without seeing the
        // player.
        return !sp.level().getEntitiesOfClass(Todd.class,
                sp.getBoundingBox().inflate(CHASE_RANGE),
                t -> t.mode() == Mode.HUNT && t.combat.target() == sp && t.senses.ticksUnseen < 100).isEmpty();
    }

    private static void applySpeed(ServerPlayer sp, State s, float amount) {
        // Skips attribute writes when the amount moved by less than 0.0001, so a steady speed
        // costs no attribute work per tick.
        if (Math.abs(amount - s.applied) < 0.0001f) return;
        var inst = sp.getAttribute(Attributes.MOVEMENT_SPEED);
        // Removed before re-adding so the id is present at most once. ADD_MULTIPLIED_TOTAL scales
        // the final speed by 1 + amount; for example, −0.3 gives 70% speed. An amount of 0 leaves
        // no modifier, which is what RunLimbs.blend tests for on other players.
        inst.removeModifier(SPEED_ID);
        if (amount != 0) inst.addTransientModifier(new AttributeModifier(SPEED_ID, amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        s.applied = amount;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // The forced pose and speed modifier live on the player entity, not in State, so they are
        // cleared here as well.
        State s = STATES.remove(e.getEntity().getUUID());
        if (s != null && s.lying) e.getEntity().setForcedPose(null);
        AttributeInstance inst = e.getEntity().getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst != null) inst.removeModifier(SPEED_ID);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // Chase state does not carry over a respawn.
        STATES.remove(e.getEntity().getUUID());
    }
}
