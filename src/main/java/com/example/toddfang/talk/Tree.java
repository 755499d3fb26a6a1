/*
 * Todd's dialogue, defined in code: every node by id, and the entry choice for a talk that names
 * none. Options record what the player says (Claims, the said_passing flag, the home he is told,
 * the refused companion offer), Todd's telling of his name (Bond.tell), and the slips of a player
 * who knows what he was never told in this loop (KNEW_THE_UNTOLD). Outcomes are the #ids TalkAct
 * handles: #end, #cold, #hunt, #companion.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Fact;
import com.example.toddfang.mind.Intent;
import com.example.toddfang.mind.Rng;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Claims;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import static com.example.toddfang.mind.Theory.Evidence.*;

/**
 * L'albero dei dialoghi: i nodi per id e da dove si comincia.
 */
public final class Tree {

    /**
     * Filled once, by the static block below through node(); the shown code adds no node anywhere
     * else.
     */
    private static final Map<String, Node> NODES = new HashMap<>();

    /**
     * No instances: all state is the static map.
     */
    private Tree() {}

    /** Tutti i nodi per id (Talk lo chiama per averli pronti; /todd event li elenca). */
    public static Map<String, Node> all() { return NODES; }

    /**
     * Null for an id that no node() call registered, and for the #outcome ids, which are never
     * nodes.
     */
    @Nullable
    static Node get(String id) { return NODES.get(id); }

    /** Chi non sa il suo nome si presenta; chi non è amico viene sondato; agli amici due chiacchiere. */
    static String entry(Node.Ctx c, Rng rng) {
        // The checks run in order, so a player who never heard the name always gets intro,
        // whatever the phase.
        Bond b = c.bond();
        // Here only TELLS_NAME marks NAME as told, on the two intro answers other than "Todd,
        // right?"; that one leads to untold and leaves the name untold, so the next talk opens
        // with intro again.
        if (!b.told(Fact.NAME)) return "intro";
        // Any phase but FRIEND is probed, and "where" is always in the draw.
        if (b.intent.phase() != Intent.Phase.FRIEND) {
            // probe.camp asks about his camp, so it enters the draw only while Todd has one: the
            // draw is over three ids with a camp and two without.
            String[] probes = c.todd().camp != null
                    ? new String[]{"where", "probe.bag", "probe.camp"} : new String[]{"where", "probe.bag"};
            return probes[rng.nextInt(probes.length)];
        }
        // The && chain stops at the first false test, so rng.chance(0.3) is rolled, and the rng
        // advanced, only when companions are enabled, the offer was never refused and b.talks is
        // at least 2. companion_asked is set only by the refusal in companion.ask, so after an
        // acceptance the offer can come again.
        if (ToddConfig.companion.get() && !b.flag("companion_asked") && b.talks >= 2 && rng.chance(0.3))
            return "companion.ask";
        // Friends who get no offer land in chat.
        return "chat";
    }

    /**
     * Creates and registers in one step, so the node is in the map as soon as its chain starts; a
     * second node() with the same id would replace the first in the HashMap.
     */
    private static Node node(String id) {
        Node n = new Node();
        NODES.put(id, n);
        return n;
    }

    private static Node.Option opt(String label, String next) { return new Node.Option(label, next); }

    /**
     * The claim is made a tick later, after Conversation has saved this context's bond, so an
     * observation Claims.make saves (a contradiction) is not overwritten by it.
     */
    private static Consumer<Node.Ctx> claim(Claims.Claim cl) {
        // The inner lambda reads the player from the captured context, so the claim is made for
        // the one who answered, even though it runs a tick later.
        return c -> c.todd().delayed(1, () -> Claims.make(c.player(), cl));
    }

    /**
     * An option guarded this way shows only when the fact is among the context's slips; both such
     * options here lead to untold with KNEW_THE_UNTOLD.
     */
    private static Predicate<Node.Ctx> slipped(Fact f) { return c -> f.in(c.slips()); }

    private static final Predicate<Node.Ctx> HOME_KNOWN = c -> c.bond().home != null;
    /**
     * Set on the bond at once, with no delay, unlike the claims.
     */
    private static final Consumer<Node.Ctx> PASSING = c -> c.bond().setFlag("said_passing", true);
    private static final Consumer<Node.Ctx> TELLS_NAME = c -> c.bond().tell(c.player(), Fact.NAME);
    /** La casa che gli dici: dove stai adesso. */
    private static final Consumer<Node.Ctx> TELLS_HOME = c -> c.bond().home = c.player().blockPosition();

    static {
        // Bracketed tags such as [night] or [fire] tie a variant to a truth; every beat in this
        // tree keeps at least one untagged variant.
        node("intro").probe()
                .beat("Hey hey, hello there!", "[night]Evening! Bit dark for a stroll, huh?",
                        "[fire]Oh, a visitor! Come, warm up.", "[rain]Hey hey! Soaked, huh?")
                .beat("Haven't seen you around. Who might you be?")
                .ask(opt("Hi! And who are you?", "where").does(TELLS_NAME)
                                .reply("Todd. Todd Fang. I live out here, more or less."),
                        opt("Todd, right?", "untold").when(slipped(Fact.NAME)).evidence(KNEW_THE_UNTOLD),
                        opt("Nobody in particular.", "where").does(TELLS_NAME).evidence(EVASIVE_ANSWER)
                                .reply("Alrighty, Nobody. I'm Todd."));
        // Every answer ends the talk at once, four at #end and the rude one at #cold with
        // EVASIVE_ANSWER; with one of the two home answers hidden, four options show at a time.
        node("where").probe()
                .beat("So what brings you out here?", "[night]What's got you wandering at night?")
                .ask(opt("Just passing through.", "#end").does(PASSING).reply("Passing through. Alrighty, safe travels."),
                        opt("Heading home.", "#end").when(HOME_KNOWN).does(claim(Claims.Claim.HEADING_HOME))
                                .reply("Don't let me keep you, then."),
                        opt("I live close by.", "#end").when(HOME_KNOWN.negate())
                                .does(TELLS_HOME.andThen(claim(Claims.Claim.LIVES_NEARBY))).reply("Neighbours! Hey hey."),
                        opt("I'll be gone soon.", "#end").does(claim(Claims.Claim.WILL_LEAVE)).reply("Shame. Mind the roads."),
                        opt("None of your business.", "#cold").evidence(EVASIVE_ANSWER).reply("Touchy. Alright."));
        // Not a probe; reached from entry for friends and from door's "Come in, then.". The wolf
        // question shows only for a player whose slips hold WOLF.
        node("chat")
                .beat("Hey hey, {player}!", "[rain]Wet one today, huh?", "[night]Can't sleep either, buddy?",
                        "Alrighty, look who's back.")
                .beat("[fire]Fire's warm. Sit a while.", "[camp,!fire]Don't mind the mess.", "How've you been?",
                        "Anything new out there?")
                .ask(opt("Doing fine. You?", "chat.todd"),
                        opt("Just passing through.", "#end").does(PASSING).reply("Alrighty. Safe travels."),
                        opt("Heading home.", "#end").when(HOME_KNOWN).does(claim(Claims.Claim.HEADING_HOME))
                                .reply("Don't let me keep you."),
                        opt("How's the wolf thing going?", "untold").when(slipped(Fact.WOLF)).evidence(KNEW_THE_UNTOLD),
                        opt("Can't stay.", "#end"));
        // Reached only through chat's first answer.
        node("chat.todd")
                .beat("Me? Wood, fire, fish. Simple life.", "[chop]Chopping, mostly. My arms are dead.",
                        "[fish]Fishing. Nothing's biting.")
                .beat("You live around here?")
                .ask(opt("Yeah, close by.", "#end").when(HOME_KNOWN.negate())
                                .does(TELLS_HOME.andThen(claim(Claims.Claim.LIVES_NEARBY))).reply("Neighbours, then! Hey hey."),
                        opt("You know where.", "#end").when(HOME_KNOWN).reply("Ha. Right, right."),
                        opt("Far from here.", "#end").reply("Long way from home, then."),
                        opt("Rather not say.", "#end").evidence(EVASIVE_ANSWER).reply("Alrighty. Fair."));
        // Only "Nothing at all." records a claim, made a tick later as claim() arranges; "Back
        // off." goes cold as evasion.
        node("probe.bag").probe()
                .beat("That's a heavy pack, {player}.")
                .beat("Carrying anything worth much?")
                .ask(opt("Nothing at all.", "#end").does(claim(Claims.Claim.NOTHING_IN_BAG)).reply("Huh. Alright."),
                        opt("A few things. Why?", "#end").reply("Just asking. Roads aren't safe, y'know."),
                        opt("Back off.", "#cold").evidence(EVASIVE_ANSWER));
        // Drawn by entry only when Todd has a camp. Admitting it gives SNOOPED_CAMP evidence yet
        // still ends at #end, while the deflection goes #cold.
        node("probe.camp").probe()
                .beat("[tent]Somebody was near my tent.", "[camp]Somebody was poking around my camp.",
                        "Somebody was poking around my things.")
                .beat("Was it you?")
                .ask(opt("Wasn't me.", "#end").does(claim(Claims.Claim.NOT_AT_TENT)).reply("If you say so."),
                        opt("Yes. Sorry, I was curious.", "#end").evidence(SNOOPED_CAMP)
                                .reply("Honest, at least. Don't do it again."),
                        opt("How would I know?", "#cold").evidence(EVASIVE_ANSWER));
        // Accepting returns #companion without setting companion_asked; only the refusal sets it,
        // which stops entry from choosing this node again.
        node("companion.ask")
                .beat("Hey, {player}. Got a minute?")
                .beat("Roads are rough lately. Want some company for a while?",
                        "[night]Nights are rough lately. Want some company?")
                .ask(opt("Sure, come along.", "#companion").reply("Alrighty! Lead the way."),
                        opt("I'd rather go alone.", "#end").does(c -> c.bond().setFlag("companion_asked", true))
                                .reply("Fair enough."));
        // Takes one tie from the player when the node is entered.
        node("katya.tie")
                .onEnter(c -> {
                    // the tie he is handed: one taken from either hand
                    for (InteractionHand h : InteractionHand.values()) {
                        // InteractionHand.values() lists the main hand before the off hand, so a
                        // tie in the main hand is taken first.
                        ItemStack s = c.player().getItemInHand(h);
                        // Returning after the first shrink removes exactly one tie even when both
                        // hands hold one; when neither does, nothing is removed.
                        if (s.is(ToddItems.KATYA_TIE.get())) { s.shrink(1); return; }
                    }
                })
                .beat("Wait. Where did you get that?")
                .beat("That's... that's Katya's.")
                .ask(opt("Found it in a chest.", "katya.thanks").evidence(HELPED_ME).reply("In a chest. Huh. Of course."),
                        opt("Who's Katya?", "katya.thanks").evidence(HELPED_ME).reply("Someone waiting for me. Back home."));
        // No options, so the node's default after, #end, is its outcome.
        node("katya.thanks")
                .beat("Thank you, {player}. Really.", "I owe you one, buddy.");
        // Not among entry's choices, so a talk reaches it only by naming its id. Both refusals end
        // cold, and no answer here carries evidence.
        node("excuse").probe()
                .beat("Hey hey! You're alright! My bad, my bad.")
                .beat("That stuff on my knife is for wolves. You got in the way.")
                .ask(opt("Sure. An accident.", "#end").reply("Accident. Exactly."),
                        opt("You tried to drug me.", "#cold").reply("Me? No, no. Wolves."),
                        opt("Stay away from me.", "#cold"));
        node("caught").probe()
                .beat("Hey. You've been following me.")
                .beat("Why's that?")
                .ask(opt("Just passing through.", "#end").does(PASSING).reply("Passing through. Sure."),
                        opt("I was curious about you.", "#end").reply("Curious. Hm. Alright."),
                        opt("I wasn't.", "#cold").evidence(EVASIVE_ANSWER).reply("Right."));
        // No answer here records evidence or a claim; only "Please don't." ends cold.
        node("door.found")
                .beat("Oh! Hey hey, so this is your place!")
                .beat("[night]Saw your light from the road.", "Nice door. Sturdy.")
                .beat("Mind if I drop by now and then?")
                .ask(opt("Sure, anytime.", "#end").reply("Alrighty! Neighbours, then."),
                        opt("How did you find it?", "#end").reply("Walked by. Small world, y'know."),
                        opt("Please don't.", "#cold").reply("Oh. Alright."));
        // "Come in, then." hands over to chat, so chat's options, with their HOME_KNOWN and slips
        // conditions, follow in the same talk.
        node("door")
                .beat("Hey hey, it's me again.", "[rain]Hey. Mind if I stand under your roof?")
                .beat("Just checking you're alive in there.")
                .ask(opt("Come in, then.", "chat").reply("Just for a moment."),
                        opt("Not now.", "#end").reply("Alrighty, another time."));
        // Sa cosa non gli ha mai detto: la caccia, se la prova è fresca; altrimenti freddezza.
        node("untold").probe()
                .beat("...")
                .beat("I never told you that.")
                .beat("Who have you been talking to, {player}?")
                .after("#hunt");
    }
}
