/*
 * The voice pack: Todd's short lines by category key and intent phase, defined in code. Each key
 * holds up to three '|'-separated pools, for FRIEND, WARY and LETHAL; a missing later phase speaks
 * like the last one given. Lines may open with Truth tags ([fire], [!camp,night]); the doing.* and
 * knows.* pools are read without the Truth filter, so they carry none. pool gives null only for an
 * unknown key, and missing reports one.
 */
package com.example.toddfang.talk;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Le battute di Todd, per categoria e fase del legame.
 */
public final class Lines {

    /**
     * Filled only by put in the static block below. Each value has one row per phase string given
     * (one to three), and each row is the list of lines for that phase.
     */
    private static final Map<String, String[][]> POOLS = new HashMap<>();

    /**
     * All members are static, so the class is never instantiated.
     */
    private Lines() {}

    /** Le battute della categoria per quella fase; null se la categoria non esiste. */
    @Nullable
    public static String[] pool(String key, Intent.Phase phase) {
        // An unknown key gives null here, so callers can tell a missing category apart from an
        // empty one and report it through missing.
        String[][] p = POOLS.get(key);
        // The phase ordinal is capped at the last row, so later phases fall back to the last pool
        // given. For example, "away.notnow" has one row, so WARY (ordinal 1) reads min(1, 0) = 0,
        // the FRIEND lines. "silence.nudge" has two rows, so LETHAL (ordinal 2) reads min(2, 1) =
        // 1, its single WARY line.
        return p == null ? null : p[Math.min(phase.ordinal(), p.length - 1)];
    }

    /** Every category key (for /todd event). */
    public static Set<String> keys() { return POOLS.keySet(); }

    /**
     * Only logs a warning through the mod's logger and returns. Nothing is thrown, so the caller
     * decides what to say instead.
     */
    public static void missing(String key) {
        ToddFangMod.LOGGER.warn("[Todd] categoria di battute mancante: {}", key);
    }

    /** Una categoria: una stringa per fase (FRIEND, WARY, LETHAL), le battute divise da '|'. */
    private static void put(String key, String... phases) {
        // The number of phase strings passed sets the row count, and pool clamps against that
        // count. A key given with one string speaks the same way in all three phases.
        String[][] p = new String[phases.length][];
        // String.split takes a regex, so the pipe must be escaped, or every character would become
        // its own line. Tags such as [night] and placeholders such as {player} stay in the line
        // text as written.
        for (int i = 0; i < phases.length; i++) p[i] = phases[i].split("\\|");
        // A key put twice keeps only the later call's pools, since HashMap.put replaces the
        // earlier entry.
        POOLS.put(key, p);
    }

    static {
        // ---- incontri ----
        put("greet", "Hey hey, {player}!|[night]Evening, buddy. Late to be out.|[rain]Hey hey. Lovely weather, huh?|Alrighty, look who it is.",
                "Oh. It's you.|{player}. Wasn't expecting you.",
                "There you are, {player}.|Well. Hello again.");
        // This key has three phase strings, so LETHAL gets its own lines rather than reusing the
        // WARY ones.
        put("farewell", "Alrighty, take care, {player}.|See you around, friend.|[night]Mind the dark out there, ya know.",
                "Right. Bye.|Off you go, then.",
                "See you soon, {player}.|Sleep well tonight.");
        // The [chop], [fire] and [rain] tags sit at the very start of a line, the form the Truth
        // filter reads. Lines without a tag carry no condition.
        put("mutter", "Dear oh dear, where'd I put it...|[chop]One more tree, then supper.|[fire]Fire's low again.|[rain]Rain, rain, rain...",
                "Keeps looking at me, that one...|[night]Who walks around at night anyway.",
                "Not yet. Not yet.|Patience, Todd.");
        put("camp.visitor", "Hey hey, welcome to my spot!|[fire]Come sit by the fire, buddy.|[tent]Mind the tent ropes, friend.",
                "That's my camp. Just so you know.|Looking for something here?");
        put("build.comment", "Hey hey, nice work there!|That wall's crooked, y'know.|Building a home? Good for you.",
                "Building walls, huh.|Planning to stay long?",
                "Thick walls. Nice.|Keep building. I'll wait.");
        put("intercept.greet", "Hey hey! Thought you'd come this way.|Funny meeting you here, buddy.",
                "You always take this road, huh.|Knew you'd pass by.",
                "Right on time, {player}.");
        // There is a single pool here, so FRIEND, WARY and LETHAL all draw these same three lines.
        put("away.notnow", "Not now, {player}.|Give me a minute, alright?|Later. I'm not in the mood.");
        put("walked.away", "Walking off mid-sentence? Alrighty then.|Fine. Be that way.|Guess we're done talking.");
        put("silence.nudge", "Hello? You still with me?|Cat got your tongue, buddy?",
                "Well? I asked you something.");
        put("silence.end", "Alrighty. Forget I asked.|Not much of a talker, huh.",
                "Silence. Noted.|Fine. Don't answer.");
        put("caught.shadow", "Oh. Hey hey. Didn't see you.|Just... going the same way.");
        put("noise.seen", "Huh? Oh, it's you.|What was that noise?|[night]Thought I heard something out here.");
        put("knock.gone", "Nobody home, huh.|[night]Guess you're asleep.");
        put("you.ran", "Alrighty, I get it. Not a people person.|Running away? From me?");
        // ---- compagno ----
        put("help.fight", "Behind you! I've got this one.|Hey hey, company! Stay close.");
        // The last FRIEND line has no tag, so it can be picked in any situation. The [night] line
        // is tagged, which makes it depend on the Truth filter.
        put("companion.chat", "Nice day for a walk, y'know.|[night]Stars are out. Katya loved the stars.|My axe could use a sharpening.",
                "Stay where I can see you.|Quiet out here, isn't it.");
        put("companion.food", "Here, eat something, buddy.|You look hungry. Take this.",
                "Eat. You'll need your strength.|Go on, it's good. Made it myself.");
        put("companion.kill", "That one won't bother us.|Hey hey, clean hit!",
                "Easy. They always go down easy.");
        put("companion.bye", "Alrighty, this is my turn-off. Take care!|Good walking with you, buddy.",
                "This is where we split.");
        put("fight.over", "That's the last of them.|Alright, we're clear. Off you go.");
        // ---- agguati e caccia ----
        put("after.victory", "We make a good team, huh?|Catch your breath. I'll watch your back.");
        put("ambush.blown", "Oh! Didn't see you there.|Hey hey... just passing by.|Huh. You turned around.");
        put("home.ambush.seen", "Oh. You're home early.|Nice place. Door was open.|Welcome home, {player}.");
        // This key has only a FRIEND string, so every phase speaks these lines through the cap in
        // pool.
        put("hunt.open", "Run, {player}.|No more talking.|I'll be quick. Probably.");
        put("hunt.self", "That hurt, y'know.|You shouldn't have done that.");
        put("bandaged.return", "Remember these bandages, {player}?|You left a mark. I'm returning it.");
        put("hunt.taunt", "I can hear you breathing.|[night]The dark helps me more than you.|You can't run forever.|Come out, {player}.");
        // These entries are sound cues written between asterisks. They are stored like any other
        // line, and the asterisks are kept.
        put("hunt.wolf", "*a low growl*|*snarls*|Ru-u-un...");
        put("hit", "Hold still!|Stop squirming.|Just a scratch.");
        put("kill", "Sorry, {player}. Nothing personal.|Shh. It's over.|There. Done.");
        put("excuse.fled", "Running? Then you know.|So much for talking.");
        put("sleep.cured", "Oh! You're up. My bad, my bad.|Milk? Clever.");
        put("sleep.woke", "Oh! You're awake. Just... checking on you.|Couldn't sleep either?");
        put("search.call", "{player}? Where'd you go?|Come out, come out...|[night]I know you're out here.");
        put("search.found", "There you are.|Found you.|Hey hey. Hide and seek's over.");
        put("search.giveup", "Alrighty. Another day.|Fine. Keep hiding.");
        put("search.glimpse", "Was that you?|I saw that.");
        put("search.refuge", "Nice walls. I'll wait.|You have to come out sometime.");
        put("walled.in", "Walling yourself in? Cute.|I've got all night.");
        // ---- corpo ----
        put("transform", "Ngh... not now... not now!|Get... away... from me.|It's coming. Run.");
        put("death", "Katya... sorry...|Ha... you got me.|Not... like this.");
        put("fake.death", "Ugh...|So... cold...");
        put("authority", "Oh. Sorry, didn't mean to stare.|You're not from around here, are you?");
        put("cecilus.seen", "Oh no. Not you.|Cecilus... I'm leaving, I'm leaving.");
        put("cecilus.flee", "Nope. Nope nope nope.|Not today!");
        // ---- cambi d'idea ----
        put("opinion.harmless", "You're alright, {player}.|Hey hey, I had you wrong.");
        put("opinion.prey", "You look tired, {player}.|You should eat more, y'know.");
        put("opinion.thief", "Keep your hands off my things.|Something of mine went missing.");
        put("opinion.predator", "You've got blood on your boots.|You kill easy, don't you.");
        put("opinion.spy", "Why do you keep following me?|You watch me a lot.");
        put("opinion.monster", "What are you?|You're not right. I can tell.");
        put("opinion.up", "Hm. I'm watching you.|Something's off about you.");
        put("opinion.down", "Maybe I was wrong about you.|Alrighty. We're good.");
        // ---- bugie scoperte ----
        put("claim.contradict", "Passing through, you said. Now you're going home?|Funny. You said you were just passing.");
        put("claim.heading_home", "Heading home, you said. That's not the way home.|You weren't going home, were you?");
        put("claim.not_at_tent", "Not at my tent, huh? Your tracks were.|[camp]You said you weren't at my camp.");
        put("claim.nothing_in_bag", "Nothing in your bag? What's that, then?|Nothing worth much, you said.");
        put("claim.will_leave", "Still here? You said you'd leave.|Leaving soon, you said.");
        put("claim.lives_nearby", "Lives nearby, you said. Long walk for a neighbour.|You don't live around here at all.");
        // ---- senza filtro Truth: niente tag ----
        put("doing.build", "Sorry, was fixing up my camp.|Give me a sec, hands full of planks.",
                "I was building. What is it?");
        // The doing.* pools are read without the Truth filter, so a tag here would stay in the
        // spoken text. They therefore carry no brackets.
        put("doing.fire", "Was just tending the fire.|Let me get this fire going first.",
                "I was lighting a fire. What?");
        // This key has three strings, so each phase has its own pool. The third string gives
        // LETHAL a line of its own instead of the WARY one.
        put("doing.chop", "Phew, chopping wood all day.|Had to put the axe down for you.",
                "I was chopping. Don't stand too close.",
                "My axe is still warm.");
        put("doing.fish", "Fish weren't biting anyway.|Was fishing. Caught nothing.");
        put("doing.mine", "Just came up from the mine.|Dusty work down there.");
        // {dir} is stored as literal text, braces included, for whoever takes the line to fill in.
        // Like doing.*, the knows.* pools carry no tags.
        put("knows.mine", "Your mine's {dir}, isn't it?|You dig {dir}, right? Saw the dirt on you.");
        // {part} is another literal placeholder, left in the text as written. The line reads as if
        // it expects a time of day there.
        put("knows.outing", "You always head out {part}, huh.|You leave {part}, don't you?");
        // This is the last call in the static block. After it, POOLS holds every key that keys()
        // lists and that pool can resolve.
        put("knows.home", "You live {dir} from here, right?|Your place is {dir}. Nice spot.");
    }
}
