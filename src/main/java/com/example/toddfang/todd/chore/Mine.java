/*
 * Digs a descending staircase tunnel one block or one step per tick, starting from a sky-exposed
 * natural spot near camp. The tunnel's front, heading, step count and mouth live on `todd`, not on
 * this object, so a later `Mine` resumes the same tunnel. Each slice first waits out an ongoing
 * dig and the `pause` cooldown, then prefers nearby ore, then clears three blocks at the next
 * step, patches a missing floor with cobblestone and advances. Water, non-natural blocks, an
 * unreachable front, no cobblestone or the session limit flip `goingUp`, after which every slice
 * only walks back to the mouth.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Spots;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Camp;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

/**
 * ## La miniera: un tunnel a gradini nella terra
 *
 * Apre una bocca vicino al campo e scende un gradino per volta, prendendo i
 * minerali che vede lungo la strada. Scava solo blocchi naturali (`Camp.natural`),
 * gira alla larga dall'acqua, riempie i buchi sotto i piedi con la pietra e mette
 * una torcia ogni tanto. Finito il tempo, o se non puo` proseguire, risale alla bocca.
 */
public final class Mine extends Chore {

    /** Durata massima dello scavo, in tick. */
    private static final int SESSION = 150 * 20;

    /** Gradini in discesa, oltre i quali il tunnel prosegue in piano. */
    private static final int MAX_STEPS = 56;

    /** Una torcia ogni tanti gradini. */
    private static final int TORCH_EVERY = 6;

    /** Se vero, smette di scavare e risale. */
    private boolean goingUp;

    /** Tick di attesa tra un'azione e l'altra. */
    private int pause;

    /** Torna alla bocca (o al campo); true quando c'e` arrivato o il tempo e` scaduto. */
    private boolean climb() {
        // The mouth is preferred; camp is the fallback, and with neither the climb ends
        // immediately.
        net.minecraft.core.BlockPos out = todd.mineMouth != null ? todd.mineMouth : todd.camp;
        // The climb is capped at 4200 ticks of total age, which is 1200 ticks beyond the 3000-tick
        // digging session.
        if (out != null && !todd.blockPosition().closerThan(out, 2.5) && age <= 210 * 20) {
            hold(ItemStack.EMPTY);
            todd.legs.goTo(out, Legs.Pace.WALK, 1.5);
            return false;
        }
        return true;
    }

    public Mine(Todd todd) {
        super(todd);
    }

    @Override
    protected boolean step(ServerLevel level) {
        // While the arm is still breaking a block, nothing else happens this tick.
        if (todd.mobility.digging()) return false;
        if (pause > 0) {
            pause--;
            return false;
        }

        // Al primo tick sceglie dove aprire la miniera.
        if (todd.mineFace == null && !open(level)) return true;

        // Digging continues only until 3000 ticks of age or until something has asked to go up.
        if (!goingUp && age <= SESSION) {
            net.minecraft.core.BlockPos face = todd.mineFace;
            // Todd must stand within 1.6 blocks of the front before it works on it.
            if (!todd.blockPosition().closerThan(face, 1.6)) {
                todd.legs.goTo(face, Legs.Pace.WALK, 0.5);
                // Se non ci arriva, rinuncia e risale.
                if (todd.legs.stuck() || todd.legs.unreachable()) goingUp = true;
                return false;
            }
            todd.legs.stop();
            // Un minerale a portata di mano viene prima del prossimo gradino.
            BlockPos ore = oreNear(level, face);
            if (ore != null) {
                dig(level, ore);
                return false;
            }
            // `mineDir` is a horizontal index from 0 to 3 that `open` set from the starting angle.
            Direction side = Direction.from2DDataValue(todd.mineDir);
            // Oltre MAX_STEPS gradini, o vicino al fondo del mondo, prosegue in piano.
            boolean past = todd.mineSteps >= MAX_STEPS || face.getY() <= level.getMinBuildHeight() + 12;
            // The next standing spot is one block ahead and, while still descending, one block
            // lower, which is what makes the stairs.
            net.minecraft.core.BlockPos stand = past ? face.relative(side)
                : face.relative(side).below();
            // Libera lo spazio per passare, dall'alto in basso.
            for (net.minecraft.core.BlockPos gap : new net.minecraft.core.BlockPos[]{ stand.above(2), stand.above(), stand }) {
                BlockState open = level.getBlockState(gap);
                if (!level.getFluidState(gap).isEmpty() || wet(level, gap)) { // acqua: cambia direzione
                    // `(mineDir + 1) & 3` turns a quarter and wraps 3 back to 0. Half the time it
                    // also abandons the tunnel.
                    todd.mineDir = (todd.mineDir + 1) & 3; goingUp = todd.getRandom().nextBoolean(); return false;
                }
                if (!open.isAir() && !open.canBeReplaced()) {
                    if (!Camp.natural(level, gap, open)) { goingUp = true; return false; } // non e` roba naturale: risale
                    dig(level, gap);
                    return false;
                }
            }
            // Sotto il prossimo gradino c'e` il vuoto: lo riempie con la pietra, o risale.
            if (level.getBlockState(stand.below()).getCollisionShape(level, stand.below()).isEmpty()) {
                if (!todd.stock.take(Items.COBBLESTONE, 1)) { goingUp = true; return false; }
                level.setBlock(stand.below(), Blocks.COBBLESTONE.defaultBlockState(), 3);
                level.playSound(null, stand.below(), SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 1.0f, 0.9f);
                todd.playAction(Todd.Action.PLACE);
            }
            // The front moves forward only after all three blocks are clear and the floor is
            // solid.
            todd.mineFace = stand;
            todd.mineSteps++;
            // On steps 6, 12, 18 and so on, the torch goes on the spot just left behind, which is
            // already clear.
            if (todd.mineSteps % TORCH_EVERY == 0) {
                level.setBlock(face, Blocks.TORCH.defaultBlockState(), 3);
                level.playSound(null, face, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.8f, 1.0f);
                todd.playAction(Todd.Action.PLACE);
            }
            pause = 6; // ~300ms
            return false;
        }
        return climb();
    }

    /** Cerca intorno al campo un punto all'aperto, su terreno naturale, dove aprire la bocca. */
    private boolean open(ServerLevel level) {
        BlockPos from = todd.camp != null ? todd.camp : todd.blockPosition();
        // Up to 16 candidates spiral outward: the angle grows by about 2.4 radians per try and the
        // radius runs from 14 to 29 blocks. For i=1 the offset is about (-11, 0, 10). If all 16
        // fail, `step` ends the chore.
        for (int i = 0; i < 16; i++) {
            double ang = i * 2.39996; // angolo d'oro: gira tutto intorno
            int d = 14 + i;
            BlockPos at = Spots.ground(level, from.offset((int) (Math.cos(ang) * d), 0, (int) (Math.sin(ang) * d)), 5);
            // The candidate must be open to the sky and sit on a natural block.
            if (at != null && level.canSeeSky(at) && Camp.natural(level, at.below(), level.getBlockState(at.below()))) {
                todd.mineFace = at;
                // The tunnel heads away from camp along the nearest cardinal direction to the
                // spiral angle.
                todd.mineDir = Direction.getNearest(Math.cos(ang), 0, Math.sin(ang)).get2DDataValue();
                todd.mineMouth = at;
                ToddFangMod.LOGGER.info("[Todd] apre la miniera a {}", at.toShortString());
                return true;
            }
        }
        return false;
    }

    /** Acqua o altro fluido accanto: sfondare qui allaga la galleria. */
    private static boolean wet(ServerLevel level, BlockPos at) {
        // All six neighbours are checked, including above and below.
        for (Direction d : Direction.values()) {
            if (!level.getFluidState(at.relative(d)).isEmpty()) return true;
        }
        return false;
    }

    /** Un minerale asciutto, vicino agli occhi e in vista, attorno al fronte. */
    @Nullable
    private BlockPos oreNear(ServerLevel level, BlockPos at) {
        // Scans a box around the front, 5 wide, 5 deep and 5 tall from one below to three above,
        // and returns the first match in iteration order.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-2, -1, -2), at.offset(2, 3, 2))) {
            var st = level.getBlockState(p);
            // Ore counts only if it is within 4 blocks of the eyes (squared distance up to 16) and
            // has no fluid next to it.
            if (st.is(Tags.Blocks.ORES) && !wet(level, p)
                && todd.getEyePosition().distanceToSqr(p.getCenter()) <= 16
                && Spots.sees(level, todd.getEyePosition(), p.getCenter().add(
                    todd.getEyePosition().subtract(p.getCenter()).normalize().scale(0.7)))) {
                // `betweenClosed` reuses one mutable position while iterating, so the hit is
                // copied before it is returned.
                return p.immutable();
            }
        }
        return null;
    }

    /** Scava col braccio (`mobility.dig`), con l'attrezzo giusto per il blocco (`Camp.toolFor`). */
    private void dig(ServerLevel level, BlockPos front) {
        ItemStack tool = Camp.toolFor(level.getBlockState(front));
        hold(tool);
        todd.legs.look(front.getCenter());
        todd.legs.face(front.getCenter());
        todd.mobility.dig(front, tool);
        // This cooldown comes on top of the wait for `mobility.digging()` to finish.
        pause = 8; // ~400ms
    }

    @Override
    public void stop() {
        // Only the hand is cleared; the tunnel state on `todd` is kept for the next session.
        hold(ItemStack.EMPTY);
    }

    @Override
    public String name() {
        return "in the mine (" + todd.mineSteps + " steps)";
    }

    @Override
    public String doing() {
        return "mine";
    }
}
