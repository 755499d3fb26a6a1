/*
 * Records which Todd put the DROWSY effect on which player, then reacts to how that effect ends.
 * hit and dose apply 180 ticks of hidden DROWSY and store victim → Todd in the static DOSED map.
 * When the effect expires on a living player, the sleep scene is played with the dosing Todd. An
 * early removal is treated as a cure and sent to cured, which marks the player and either hunts
 * them or approaches with an excuse. Both handlers drop the map entry, and it is emptied when the
 * server stops.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.item.DrowsyEffect;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.scene.Scenes;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.act.ApproachAct;
import com.example.toddfang.todd.act.HuntAct;
import com.example.toddfang.world.Bond;
import com.rezero.authcore.cinema.Cinema;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Il sonnifero di Todd: l'effetto DROWSY.
 *
 * <p>Todd marca i dosati in una mappa (id del dormiente -&gt; UUID di Todd). Quando
 * l'effetto scade su un player ancora VIVO, e quel Todd e' vivo e vicino, parte la
 * scena {@code Scenes.playSleep}. Se l'effetto viene rimosso prima del tempo, il
 * player si e' curato: Todd lo caccia o cerca una scusa.
 */
@EventBusSubscriber(modid = "toddfang")
public final class SleepKnife {

    /** dormiente -&gt; il Todd che l'ha dosato. */
    private static final Map<UUID, UUID> DOSED = new HashMap<>();

    /** distanza massima a cui il Todd che ha dosato conta ancora. */
    private static final double REACH = 48.0;

    private SleepKnife() {}

    /** Colpo del sonnifero: applica DROWSY ai player non in creativa/spettatore. */
    static void hit(LivingEntity victim, @Nullable Todd assassin) {
        // A later dose by another Todd overwrites the entry. A null assassin still applies the
        // effect, but leaves no mapping, so expiry finds no Todd.
        if (!(victim instanceof ServerPlayer p) || p.isCreative() || p.isSpectator()) return;
        if (assassin != null) DOSED.put(p.getUUID(), assassin.getUUID());
        // 180 tick di DROWSY, senza particelle ne' icona
        p.addEffect(new MobEffectInstance(ToddItems.DROWSY, DrowsyEffect.DURATION, 0, false, false, false));
        ToddFangMod.LOGGER.info("[Todd] sonnifero su {}", p.getName().getString());
    }

    /** Scaduto = ha dormito tutto: la scena del sonno. */
    @SubscribeEvent
    public static void onExpired(MobEffectEvent.Expired e) {
        if (e.getEffectInstance() == null
                || e.getEffectInstance().getEffect().value() != ToddItems.DROWSY.value()) return;
        if (!(e.getEntity() instanceof ServerPlayer p) || !p.isAlive()) return;
        // The lookup comes before the removal, and the entry is dropped whether or not the scene
        // plays.
        Todd todd = dosedBy(p);
        DOSED.remove(p.getUUID());
        if (todd == null || !Scenes.playSleep(todd, p)) {
            ToddFangMod.LOGGER.info("[Todd] sonnifero scaduto su {} senza scena (Todd {})",
                    p.getName().getString(), todd == null ? "assente" : "presente, scena rifiutata");
        }
    }

    /** Rimosso prima del tempo = il player si e' curato. */
    @SubscribeEvent
    public static void onRemoved(MobEffectEvent.Remove e) {
        if (e.getEffect().value() != ToddItems.DROWSY.value()) return;
        if (!(e.getEntity() instanceof ServerPlayer p) || !p.isAlive()) return;
        // Returning here keeps the DOSED entry in place.
        if (Cinema.isPlaying(p)) return;  // durante una scena la rimozione non conta
        Todd todd = dosedBy(p);
        DOSED.remove(p.getUUID());
        // A werewolf Todd, or one gone or out of reach, drops the entry without any reaction.
        if (todd == null || todd.isWerewolf()) return;
        cured(todd, p);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent e) {
        DOSED.clear();
    }

    /**
     * The mark and the AVOIDED_MY_AMBUSH evidence are set first, even when Todd is already
     * hunting. Intent above 0.85 leads to HUNT, anything else to a bark and APPROACH.
     */
    static void cured(Todd todd, ServerPlayer p) {
        // si e' curato: Todd lo prende di mira e registra l'imboscata evitata.
        // Con l'intent altissimo lo caccia; altrimenti si avvicina con una scusa.
        todd.setMark(p);
        Bond.observe(p, Theory.Evidence.AVOIDED_MY_AMBUSH);
        if (todd.mode() == Mode.HUNT) return; // sta gia' cacciando
        if (Bond.of(p).intent.value() > 0.85) {
            todd.director.go(Mode.HUNT, new HuntAct(todd, p, "cured"), "you cured the sedative: too awake");
        } else {
            Talk.bark(todd, p, "sleep.cured");
            todd.director.go(Mode.APPROACH, new ApproachAct(todd, p, "excuse"),
                    "you cured the sedative: the excuse");
            ToddFangMod.LOGGER.info("[Todd] {} si e' curato dal sonnifero: la scusa",
                    p.getName().getString());
        }
    }

    /** Il Todd vivo e vicino che ha dosato questo player, se c'e' ancora. */
    @Nullable
    private static Todd dosedBy(ServerPlayer p) {
        UUID id = DOSED.get(p.getUUID());
        if (id == null) return null;
        // Returns null when the Todd is not in the player's current level, is dead, or is 48
        // blocks or more away.
        return p.serverLevel().getEntity(id) instanceof Todd t && t.isAlive()
                && t.distanceTo(p) < REACH ? t : null;
    }

    /** Dosa il player da parte di questo Todd. */
    public static void dose(ServerPlayer p, Todd todd) {
        // Always passes a Todd, so the victim → Todd mapping is recorded.
        hit(p, todd);
    }
}
