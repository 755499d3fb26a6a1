/*
 * Decides what happens when Todd's health reaches zero and switches Todd between the human and
 * wolf forms by rewriting attribute base values. trySurvive asks Survival for an outcome; a save
 * spends the bond's one save, leaves Todd at 1 hp and hands control to the director with a
 * transform or a leave act. died records a real death on the killer's bond and in the chronicle.
 * standDown and becomeWolf flip the shape and apply the matching attribute set. The human and wolf
 * sets do not cover the same attributes, so form changes go through those two methods rather than
 * the apply methods alone.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddConfig;
import com.example.toddfang.ToddFangMod;
import com.example.toddfang.mind.Survival;
import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.act.LeaveAct;
import com.example.toddfang.todd.act.TransformAct;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Chronicle;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Todd's life and death: the zero-HP "save" (decided by {@link Survival} from the wolf form, the
 * bandage and the bond), the real death that advances the chronicle to the next generation, and
 * switching between the human and the wolf form.
 */
public final class Form {

    /**
     * The entity whose health, shape, attributes and director this component drives; fixed at
     * construction.
     */
    private final Todd todd;

    Form(Todd todd) {
        this.todd = todd;
    }

    void tick() {
        // No per-tick form logic; the form changes are driven through the methods below.
    }

    // ── death & the save ───────────────────────────────────────────────────────────────────────────

    /**
     * Returns {@code true} when the hit becomes the save: Todd survives at 1 hp and either turns into
     * the wolf or fakes its death. {@code false} lets the death stand.
     */
    boolean trySurvive(DamageSource source) {
        // The player who dealt the hit wins; for any other source, such as a mob or a fall, the
        // save is judged against Todd's current mark.
        ServerPlayer mark = source.getEntity() instanceof ServerPlayer p ? p : todd.mark();
        if (mark == null) return false; // no player to judge the save against: a plain death
        Bond bond = Bond.of(mark);
        // Inputs, in order: wolf form, bandage, whether this bond already spent its save, whether
        // the damage bypasses invulnerability, the player's creative mode and the bond's dominant
        // theory.
        Survival.Outcome outcome = Survival.decide(
                todd.isWerewolf(), todd.isBandaged(),
                bond.saveUsed, source.is(DamageTypeTags.BYPASSES_INVULNERABILITY),
                mark.isCreative(), bond.theory.dominant());
        ToddFangMod.LOGGER.info("[Todd] a zero: {} (teoria {}, salvezza {})", outcome, bond.theory.dominant(),
                bond.saveUsed ? "gia' usata" : "libera");
        if (outcome == Survival.Outcome.DIES) return false;

        // Persisted at once, so the spent save survives a reload and a later zero-HP hit from the
        // same player reaches decide with saveUsed true.
        bond.saveUsed = true; // spent for the whole bond
        bond.save(mark);
        // Health is set before either act starts, so Todd is alive at exactly 1 hp whatever
        // follows.
        todd.setHealth(1.0F);
        todd.setMark(mark); // the save marks whoever Todd almost died to

        // Any outcome other than DIES and WEREWOLF ends in the fake death.
        if (outcome == Survival.Outcome.WEREWOLF) {
            todd.director.go(Mode.TRANSFORM, new TransformAct(todd), "the save: the wolf");
        } else {
            fakeDeath(mark);
        }
        return true;
    }

    /**
     * Todd plays dead: it leaves and is marked to return bandaged after two days.
     */
    private void fakeDeath(ServerPlayer mark) {
        Talk.bark(todd, mark, "fake.death");
        Chronicle chronicle = Chronicle.get();
        // Whole days at 24000 ticks per day: a day time of 50000 gives day 2, so Todd stays absent
        // until day 4.
        long now = todd.level().getDayTime() / 24000L;
        // Without a chronicle the absence and the bandaged return are not recorded, but Todd still
        // leaves.
        if (chronicle != null) {
            chronicle.setAbsentUntilDay(now + 2L);
            chronicle.setReturnBandaged(true);
        }
        todd.director.go(Mode.LEAVE, new LeaveAct(todd, true),
                "the save: fake death");
    }

    /**
     * The real death. Records the day on the killer's bond, writes the death day to the chronicle,
     * advances it to the next generation and clears the stash.
     */
    void died(DamageSource source) {
        // Same day arithmetic as fakeDeath: day time divided by 24000, rounded down.
        long day = todd.level().getDayTime() / 24000L;
        // Only a player killer gets the kill day on its bond and the death line; the chronicle
        // below is updated for every death.
        if (source.getEntity() instanceof ServerPlayer mark) {
            Bond bond = Bond.of(mark);
            bond.killedDay = day;
            bond.save(mark);
            Talk.bark(todd, mark, "death");
        }
        Chronicle chronicle = Chronicle.get();
        if (chronicle != null) {
            chronicle.setDiedDay(day);
            chronicle.nextGen();
            chronicle.setStash(null);
        }
        ToddFangMod.LOGGER.info("[Todd] morto davvero (giorno {})", day);
    }

    // ── the wolf ───────────────────────────────────────────────────────────────────────────────────

    /** Removes the bandage and, if Todd is the wolf, turns it back into the human form. */
    public void standDown() {
        // The bandage comes off in either form; only the wolf goes on to change shape.
        todd.setBandaged(false);
        if (!todd.isWerewolf()) return;
        todd.setForm(Todd.Shape.HUMAN);
        // The human set covers only max health and damage, so speed, knockback resistance and
        // armor are written here to overwrite the wolf's values.
        applyHumanAttributes();
        set(Attributes.MOVEMENT_SPEED, 0.32);
        set(Attributes.KNOCKBACK_RESISTANCE, 0.5);
        set(Attributes.ARMOR, 10.0);
        // Max health may just have dropped from the wolf value, so current health is kept no
        // higher than the new maximum.
        todd.setHealth(Math.min(todd.getHealth(), todd.getMaxHealth()));
    }

    /** Turns Todd into the wolf: wolf attributes and full health. */
    public void becomeWolf() {
        todd.setForm(Todd.Shape.WOLF);
        // Attributes go in before healing so that getMaxHealth already returns the wolf maximum.
        applyWolfAttributes();
        todd.setHealth(todd.getMaxHealth());
    }

    /**
     * Health, speed and damage are read from the config at call time; knockback resistance and
     * armor are fixed.
     */
    public void applyWolfAttributes() {
        set(Attributes.MAX_HEALTH, ToddConfig.wolfHealth.get());
        set(Attributes.MOVEMENT_SPEED, ToddConfig.wolfSpeed.get());
        set(Attributes.ATTACK_DAMAGE, ToddConfig.wolfDamage.get());
        set(Attributes.KNOCKBACK_RESISTANCE, 1.0);
        set(Attributes.ARMOR, 6.0);
    }

    /**
     * Leaves speed, knockback resistance and armor untouched; standDown sets those.
     */
    public void applyHumanAttributes() {
        set(Attributes.MAX_HEALTH, ToddConfig.humanHealth.get());
        set(Attributes.ATTACK_DAMAGE, ToddConfig.humanDamage.get());
    }

    /**
     * Writes the base value only, so modifiers stay in place; an attribute Todd lacks is skipped
     * without error.
     */
    private void set(Holder<Attribute> attribute, double value) {
        AttributeInstance inst = todd.getAttribute(attribute);
        if (inst != null) inst.setBaseValue(value);
    }

    // ── persistence ────────────────────────────────────────────────────────────────────────────────

    void save(CompoundTag tag) {
    }

    void load(CompoundTag tag) {
    }
}
