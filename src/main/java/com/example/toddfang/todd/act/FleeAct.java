/*
 * Moves Todd straight away from a threat for up to 200 ticks, each step aiming 12 blocks further
 * along the horizontal line from the threat to him, and returns to ROUTINE when time runs out or a
 * live threat is over 32 blocks away horizontally. With no threat, or a dead one, he runs opposite
 * to where he is looking.
 */
package com.example.toddfang.todd.act;

import com.example.toddfang.talk.Talk;
import com.example.toddfang.todd.Authority;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Mode;
import com.example.toddfang.todd.Todd;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Si allontana da ciò che lo minaccia, per al massimo dieci secondi. */
public final class FleeAct extends Act {

    @Nullable private final Entity threat;

    public FleeAct(Todd todd, @Nullable Entity threat) {
        super(todd);
        this.threat = threat;
    }

    @Override
    public void start() {
        // Davanti a un'Autorità fugge dicendolo.
        if (threat instanceof Player tp && Authority.cecilus(tp))
            Talk.bark(todd, tp, "cecilus.flee");
    }

    @Override
    protected Mode step() {
        // 200 ticks is ten seconds.
        if (age > 200) return done(Mode.ROUTINE, "flight over");
        Vec3 from = threat != null && threat.isAlive()
                ? threat.position() : todd.position().add(todd.getLookAngle());
        Vec3 away = todd.position().subtract(from).multiply(1, 0, 1);
        if (threat != null && threat.isAlive() && away.length() > 32)
            return done(Mode.ROUTINE, "far enough");
        // When Todd stands level with the threat, the vector is near zero and cannot be
        // normalized, so a fixed +x direction is used.
        if (away.lengthSqr() < 1.0E-3) away = new Vec3(1, 0, 0);
        todd.legs.goTo(todd.position().add(away.normalize().scale(12)), Legs.Pace.RUN, 1.0);
        return null;
    }
}
