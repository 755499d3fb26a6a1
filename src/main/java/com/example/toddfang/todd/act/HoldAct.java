/*
 * Keeps Todd stopped and facing the player every tick until age exceeds ticks or the player dies,
 * then returns to ROUTINE.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import net.minecraft.server.level.ServerPlayer;

/**
 * Resta fermo e rivolto al giocatore per un numero dato di tick, qualunque cosa
 * faccia: una posa di prova.
 */
public final class HoldAct extends Act {

    private final ServerPlayer p;
    private final int ticks;

    public HoldAct(Todd todd, ServerPlayer p, int ticks) {
        super(todd);
        this.p = p;
        this.ticks = ticks;
    }

    @Override
    protected Mode step() {
        if (age > ticks || !p.isAlive()) return done(Mode.ROUTINE, "test pose over");
        todd.legs.stop();
        todd.legs.look(p);
        return null;
    }

    @Override
    public String describe() { return "holding a test pose (" + (ticks - age) / 20 + " s)"; }
}
