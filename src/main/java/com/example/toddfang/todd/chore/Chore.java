/*
 * Describes a long job that advances one slice per server tick. Callers use `tick`, which bumps
 * `age` before delegating to the subclass `step`, so subclasses compare `age` against their own
 * timeouts. A true result means the job is over. After that, `stop` is the hook for undoing side
 * effects. The shared helpers put an item in Todd's hand and sweep up nearby dropped items into
 * its stock.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Un lavoro fatto a pezzi: `step` ne esegue uno spicchio a ogni chiamata e dice
 * quando il lavoro e` finito.
 */
public abstract class Chore {

    /**
     * The worker this job acts through; every subclass reaches legs, stock and the world via it.
     */
    protected final Todd todd;

    /** Da quanti tick ci lavoriamo, per i timeout. */
    protected int age;

    /** Quanto e` vecchio il chore, in tick. */
    public int age() { return age; }

    protected Chore(Todd todd) { this.todd = todd; }

    /** Un pezzetto di lavoro. true = lavoro finito. (Conta il proprio `age`, per i timeout.) */
    public final boolean tick(ServerLevel level) { this.age++; return step(level); }

    /**
     * Subclass slice: return false to be called again next tick, true once finished or abandoned.
     */
    protected abstract boolean step(ServerLevel level);

    /** A che punto siamo, per `doing`. */
    public abstract String name();

    /** Se vero, il lavoro e` urgente. Default false. */
    public boolean urgent() { return false; }

    /** Pulizia quando il lavoro si ferma. Default no-op. */
    public void stop() {

    }

    /** Un'animazione dell'attivita` in corso, o null se questo lavoro non ne ha una. */
    @Nullable public String doing() { return null; }

    /** Tiene un oggetto in mano. */
    protected void hold(ItemStack stack) {
        todd.manner.hold(stack);
    }

    /** Quel che ha intorno lo raccoglie, e finisce nel sacco. */
    protected int pickUp(double range) {
        // Running total of item counts collected, which is returned to the caller.
        int got = 0;
        // Only living item entities inside Todd's box grown by `range` on every side are
        // considered.
        for (ItemEntity it : todd.level().getEntitiesOfClass(
            ItemEntity.class, todd.getBoundingBox().inflate(range), Entity::isAlive)) {
            ItemStack stack = it.getItem();
            // The stack goes into stock before the entity is discarded, so the world copy
            // disappears only after Todd has it.
            todd.stock.add(stack);
            todd.take(it, stack.getCount());
            got += stack.getCount();
            it.discard();
        }
        return got;
    }
}
