/*
 * Routes NeoForge server events to the mod's Todd entities and per-player Bond state. Server start
 * and stop bracket the Chronicle, and each server player tick drives Conversation and then Tracks.
 * Deaths, heals, block placing and breaking, chest use, explosions and lightning either become
 * Bond.observe evidence or become calls on nearby Todds, which are found by bounding-box searches
 * of different radii around the player, the body or the noise. Loot table loading adds one extra
 * pool.
 */
package com.example.toddfang.world;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.cmd.ToddCommands;
import com.example.toddfang.cmd.ToddTestCommands;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.net.Net;
import com.example.toddfang.talk.Conversation;
import com.example.toddfang.todd.Authority;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.todd.act.CompanionAct;
import com.example.toddfang.todd.act.SleepAct;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** The external trigger the mod needs. */
@EventBusSubscriber(modid = "toddfang")
public final class WorldEvents {

    /**
     * Only static handlers exist, and the class annotation registers them, so no instance is ever
     * needed.
     */
    private WorldEvents() {}

    @SubscribeEvent
    public static void onStarted(ServerStartedEvent e) {
        // onDeath reads Chronicle.get() and checks it for null, so death handling tolerates the
        // time before this runs and after shutdown.
        Chronicle.init(e.getServer());
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent e) {
        Chronicle.shutdown();
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent e) {
        // Both command sets go onto the same dispatcher during one registration event.
        ToddCommands.register(e.getDispatcher());
        ToddTestCommands.register(e.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        // The tick event reaches both logical sides; the ServerPlayer check keeps conversation and
        // tracking on the server, with Conversation updated before Tracks every tick.
        if (e.getEntity() instanceof ServerPlayer sp) {
            Conversation.tick(sp);
            Tracks.tick(sp);
        }
    }

    /**
     * Death with or without the real ring, and Todd's reaction to it.
     *
     * {@code receiveCanceled} on {@code LivingDeathEvent} tells NeoForge's bus to
     * deliver an event even after an earlier handler cancelled it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onDeath(LivingDeathEvent e) {
        // Everything below touches server-only state, so client-side deliveries stop here.
        if (e.getEntity().level().isClientSide) return;

        if (e.getEntity() instanceof ServerPlayer sp) {
            // The Loop packet and the conversation abort happen first, for every player death,
            // whether or not the ring is held.
            Net.send(sp, new Net.Loop());
            Conversation.abort(sp);

            // loops true gives 1200 and false gives 6000, five times as long.
            boolean loops = Authority.holdsRbd(sp);
            // A longer grace without the ring than with it.
            Grace.grant(sp, loops ? 1200 : 6000);

            // Only a looping player who has met Todd gets the death recorded.
            Chronicle c = Chronicle.get();
            // The day index is day time divided by 24000, so a day time of 50000 records day 2;
            // the chunk is packed into one long.
            if (loops && c != null && Bond.of(sp).met)
                c.onPlayerDeath(sp.level().getDayTime() / 24000L, ChunkPos.asLong(sp.blockPosition()));

            // Without the ring, death ends the grudge.
            if (!loops) {
                Bond b = Bond.of(sp);
                // The forgiveness plan comes from Loop.plan under the "forgive" key, and the bond
                // is saved straight after so the change persists on the player.
                b.forgive(Loop.plan(sp.serverLevel(), Loop.key("forgive")));
                b.save(sp);
                ToddFangMod.LOGGER.info("[Todd] {} e' morto senza RBD: non ce l'ha piu' con lui",
                        sp.getName().getString());
            }

            // Within 96 blocks, only Todds whose markId equals this player's UUID react; every
            // other Todd is skipped.
            for (Todd t : sp.serverLevel().getEntitiesOfClass(
                    Todd.class, sp.getBoundingBox().inflate(96))) {
                if (!sp.getUUID().equals(t.markId())) continue;

                // Only without the ring does his form stand down.
                if (!loops) t.form.standDown();

                // A hostile Todd outside a scene leaves.
                if (t.mode().hostile && t.mode() != Mode.SCENE) {
                    t.director.go(Mode.LEAVE, "you died");
                }
            }
            // Player deaths end here unless another player killed him: the witnesses below see that.
            if (!(e.getSource().getEntity() instanceof ServerPlayer)) return;
        }

        // An enemy killed near a companion counts toward it.
        LivingEntity dead = e.getEntity();
        // Any Todd within 24 blocks whose current act is a CompanionAct hears of the kill, with no
        // sight or killer check.
        if (dead instanceof Enemy && dead.level() instanceof ServerLevel lv) {
            for (Todd t : lv.getEntitiesOfClass(Todd.class,
                    dead.getBoundingBox().inflate(24))) {
                if (t.director.act() instanceof CompanionAct ca) ca.killed(dead);
            }
        }

        // Only deaths whose source entity is a server player continue, so mob and environmental
        // kills stop here.
        if (!(e.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (!(dead.level() instanceof ServerLevel level)) return;

        // Only a kill he could see counts.
        for (Todd t : level.getEntitiesOfClass(Todd.class,
                dead.getBoundingBox().inflate(48))) {
            // Either sightline is enough: seeing the body or seeing the killer.
            if (!t.hasLineOfSight(dead) && !t.hasLineOfSight(killer)) continue;

            // Killing a villager or a player.
            if (dead instanceof AbstractVillager || dead instanceof Player) {
                // Evidence is observed once for each witnessing Todd, so two Todds in range record
                // it twice.
                Bond.observe(killer, Theory.Evidence.KILLED_A_PERSON);
            }
            // Killing an iron golem.
            else if (dead instanceof IronGolem) {
                Bond.observe(killer, Theory.Evidence.EFFICIENT_KILLER);
            }
            // Killing a big enemy; seen up close it is also a big kill witnessed.
            else if (dead instanceof Enemy && dead.getMaxHealth() >= 40f) {
                // The witness search reaches 48 blocks but this needs under 16, so a Todd 20
                // blocks away still adds evidence without calling bigKillWitnessed.
                if (t.distanceTo(killer) < 16f) {
                    t.brain.bigKillWitnessed();
                }
                Bond.observe(killer, Theory.Evidence.EFFICIENT_KILLER);
            }
        }
    }

    /** Carries the bond over to the respawned player. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // getOriginal is the player entity being replaced and getEntity the new one, so the bond
        // moves from old to new.
        Bond.carryOver(e.getOriginal(), e.getEntity());
    }

    /**
     * Keeps the night from being skipped while a Todd's sleep act targets a
     * sleeping player.
     */
    @SubscribeEvent
    public static void onSleepFinished(SleepFinishedTimeEvent e) {
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // Every player in the level is checked, not only sleepers; the act must target this exact
        // player object.
        for (ServerPlayer sp : level.players()) {
            for (Todd t : level.getEntitiesOfClass(Todd.class,
                    sp.getBoundingBox().inflate(64))) {
                if (t.director.act() instanceof SleepAct sa && sa.target() == sp) {
                    // Setting the target time to the current day time leaves the clock where it
                    // is, and the first match ends the search.
                    e.setTimeAddition(level.getDayTime()); // keep the current time: no skip
                    ToddFangMod.LOGGER.info("[Todd] la notte non salta: sta entrando da {}", sp.getName().getString());
                    return;
                }
            }
        }
    }

    /**
     * Bleeding blocks small heals. A large or effect-driven heal seen by a
     * non-werewolf Todd marking this player counts as unnatural healing.
     */
    @SubscribeEvent
    public static void onHeal(LivingHealEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // With bleeding, a heal of 1.0 is cancelled while one of 2.0 goes through to the checks
        // below.
        if (sp.hasEffect(ToddItems.BLEED) && e.getAmount() <= 1.5f) {
            e.setCanceled(true);
            return;
        }
        // A 2.0 heal with no regeneration or absorption is ignored, and a 3.0 heal counts even
        // with no effect.
        boolean magic = sp.hasEffect(MobEffects.REGENERATION) || sp.hasEffect(MobEffects.ABSORPTION)
                || e.getAmount() >= 3f;
        if (!magic) return;
        for (Todd t : sp.serverLevel().getEntitiesOfClass(Todd.class,
                sp.getBoundingBox().inflate(20))) {
            // All three conditions must hold: sight of the player, not a werewolf, and this player
            // as the mark.
            if (t.hasLineOfSight(sp) && !t.isWerewolf() && sp.getUUID().equals(t.markId())) {
                Bond.observe(sp, Theory.Evidence.HEALED_UNNATURALLY);
            }
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate e) {
        if (e.getLevel() instanceof ServerLevel level) {
            bigNoise(level, e.getExplosion().center());
        }
    }

    @SubscribeEvent
    public static void onLightning(EntityJoinLevelEvent e) {
        // This event fires for every entity joining a level, so it is filtered to lightning bolts
        // on the server.
        if (e.getEntity() instanceof LightningBolt b && e.getLevel() instanceof ServerLevel level) {
            bigNoise(level, b.position());
        }
    }

    /** One loud thing alerts every Todd within 96 blocks. */
    private static void bigNoise(ServerLevel level, Vec3 at) {
        // Inflating a zero-size box by 96 makes a 192-block cube, so the corners lie farther than
        // 96 blocks in a straight line.
        for (Todd t : level.getEntitiesOfClass(Todd.class, new AABB(at, at).inflate(96.0))) {
            t.senses.bigNoise(at);
        }
    }

    /** A Todd that sees the player place a block notices the building. */
    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        for (Todd t : level.getEntitiesOfClass(Todd.class,
                sp.getBoundingBox().inflate(16.0))) {
            // Each placement resets the counter to 120 rather than adding to it.
            if (t.hasLineOfSight(sp)) t.senses.sawBuilding = 120;
        }
    }

    /** A noise, and — if it was part of a camp shelter — a break-in. */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer sp)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;

        for (Todd t : level.getEntitiesOfClass(Todd.class,
                sp.getBoundingBox().inflate(16.0))) {
            // Every Todd within 16 blocks hears the break, with no sightline needed.
            t.senses.heardBlock(sp.position());
        }

        // Breaking a piece of a Todd's camp shelter.
        for (Todd t : level.getEntitiesOfClass(Todd.class, sp.getBoundingBox().inflate(160))) {
            // The loop breaks at the first matching shelter, so one break yields one observation
            // even when several camps are in range.
            if (t.camp != null && Camp.isShelterPiece(level, t.camp, t.campQuarter, e.getPos())) {
                Bond.observe(sp, Theory.Evidence.BROKE_INTO_SHELTER);
                break;
            }
        }
    }

    /** Opening a Todd's camp chest counts as snooping. */
    @SubscribeEvent
    public static void onUse(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(e.getLevel() instanceof ServerLevel level)) return;
        // The block check runs before any entity search, and only the plain chest block passes it.
        if (!level.getBlockState(e.getPos()).is(Blocks.CHEST)) return;
        for (Todd t : level.getEntitiesOfClass(Todd.class, sp.getBoundingBox().inflate(160))) {
            // Only the exact chest position that Camp.pieceAt gives for the camp's quarter counts;
            // other chests nearby are ignored.
            if (t.camp != null && e.getPos().equals(Camp.pieceAt(t.camp, t.campQuarter, ShelterLayout.Kind.CHEST))) {
                Bond.observe(sp, Theory.Evidence.SNOOPED_CAMP);
                return;
            }
        }
    }

    /**
     * Puts the Silver Katya Tie into chest loot outside villages, at a weight of
     * 2 against 198 empty.
     */
    @SubscribeEvent
    public static void onLoot(LootTableLoadEvent e) {
        String path = e.getName().getPath();
        // For example, "chests/simple_dungeon" gets the pool, while
        // "chests/village/village_weaponsmith" and any non-chest table do not.
        if (!path.startsWith("chests/") || path.contains("village")) return;
        // One roll against a total weight of 200 gives the tie a 2 in 200 chance, one percent,
        // each time the table is rolled.
        e.getTable().addPool(LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1))
                .add(LootItem.lootTableItem(ToddItems.KATYA_TIE.get()).setWeight(2))
                .add(EmptyLootItem.emptyItem().setWeight(198))
                .name("toddfang_katya_tie").build());
    }
}
