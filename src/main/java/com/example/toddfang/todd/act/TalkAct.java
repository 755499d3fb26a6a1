/*
 * Keeps Todd beside a player for the length of a conversation and turns its outcome into his next
 * act. start opens the conversation. Each step then keeps a gap of 1.8 to 6 blocks, watches for
 * the player walking off or a monster nearby, and polls the conversation state. stop closes a
 * conversation that is still running when the act ends. The outcomes #hunt and #companion switch
 * to those acts; every other outcome ends with him leaving.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.mind.Episodes;
import com.example.toddfang.mind.Theory;
import com.example.toddfang.talk.Conversation;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Todd ti parla. Il comportamento E' la conversazione: resta a un passo
 * rispettoso, ti guarda, ascolta. L'esito della conversazione decide cosa
 * fa dopo.
 *
 * Il NPC NON immobilizza il giocatore durante il dialogo: se te ne vai,
 * la conversazione salta.
 */
public final class TalkAct extends Act {

    private final ServerPlayer player;
    /**
     * Starting node handed to Conversation.begin; it may be null.
     */
    @Nullable private final String node;

    public TalkAct(Todd todd, ServerPlayer player, @Nullable String node) {
        super(todd);
        this.player = player;
        this.node = node;
    }

    @Override
    public void start() {
        todd.setArmed(false); // mai un coltello in mano mentre parla
        Conversation.begin(todd, player, node);
    }

    @Override
    protected Mode step() {
        if (!player.isAlive() || player.level() != todd.level()) {
            // Aborted first so the player is not left holding an open dialogue.
            Conversation.abort(player);
            return done(Mode.ROUTINE, "gone");
        }
        todd.manner.eyeContact(player);
        double d = todd.distanceTo(player);
        // Follows with target distance 3. When closer than 1.8, he backs off 1.5 blocks, with the
        // y part zeroed so the step is horizontal.
        if (d > 6) todd.legs.follow(player, Legs.Pace.WALK, 3);
        else if (d < 1.8) {
            Vec3 back = todd.position().subtract(player.position()).multiply(1, 0, 1).normalize().scale(1.5);
            todd.legs.goTo(todd.position().add(back), Legs.Pace.STROLL, 0.3);
        } else todd.legs.stop();

        // Il giocatore se ne va a meta': Todd chiude il dialogo e se ne va.
        if (d > 14) {
            Conversation.abort(player);
            Talk.bark(todd, player, "walked.away");
            Bond.observe(player, Theory.Evidence.EVASIVE_ANSWER);
            return done(Mode.LEAVE, "you walked out halfway", Episodes.Kind.WALKED_OUT);
        }
        // Un mostro si avvicina mentre parlate: Todd ti aiuta a combattere.
        if (age % 10 == 0) {
            LivingEntity threat = CompanionAct.threat(todd, player);
            if (threat != null) {
                Conversation.abort(player);
                Talk.bark(todd, player, "help.fight");
                todd.director.go(Mode.COMPANION, new CompanionAct(todd, player, true),
                        "a monster mid-conversation");
                return null;
            }
        }

        // NONE means the conversation is gone with no outcome and RUNNING means wait. Any other
        // state has an outcome ready for take().
        Conversation.State st = Conversation.state(player);
        if (st == Conversation.State.NONE) return done(Mode.LEAVE, "conversation closed");
        if (st == Conversation.State.RUNNING) return null;

        String out = Conversation.take(player);
        todd.brain.talked();
        return switch (out) {
            case "#hunt" -> {
                todd.director.go(Mode.HUNT, new HuntAct(todd, player, "talk"), "the conversation ended badly");
                yield null;
            }
            case "#companion" -> {
                todd.director.go(Mode.COMPANION, new CompanionAct(todd, player), "you accepted his company");
                yield null;
            }
            // Both cold tokens share one episode kind; the token itself goes into the reason text.
            case "#cold", "#leave" -> done(Mode.LEAVE, "cold ending (" + out + ")", Episodes.Kind.COLD_END);
            default -> {
                Talk.bark(todd, player, "farewell");
                yield done(Mode.LEAVE, "says goodbye");
            }
        };
    }

    @Override
    public void stop() {
        // Se la conversazione e' ancora viva (Todd se ne va/muore), chiudila.
        if (Conversation.talking(player) && Conversation.state(player) == Conversation.State.RUNNING)
            Conversation.abort(player);
    }
}
