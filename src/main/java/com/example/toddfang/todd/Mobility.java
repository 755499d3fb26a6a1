/*
 * Handles Todd's footwork: one block-breaking job at a time, which either dig (tool work) or
 * startBreaking (a bare-handed smash) starts and tickBreaking then moves forward once per tick.
 * The job lives in breaking, breakTicks, breakNeed, work and tool, and it ends when the block
 * breaks, when cancel is called, or when the block vanishes or falls out of reach; each of these
 * also clears the crack overlay. The static helpers doors and unstick run alongside pathfinding.
 * doors opens blocking doors on the next path nodes. unstick tries its recovery moves in a fixed
 * order: climbables, pillaring, smashing, cutting wild growth, jumping a gap, filling a hole, and
 * finally a plain hop.
 */
package com.example.toddfang.todd;

import com.example.toddfang.ToddFangMod;
import com.example.toddfang.world.Camp;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Il marchingegno dei piedi: spaccare (a mani nude o con l'attrezzo giusto),
 * superare gli ostacoli che il pathfinder non sa leggere, e aprire porte,
 * cancelli e botole lungo il percorso.
 */
public final class Mobility {
    private final Todd todd;
    Mobility(Todd todd) { this.todd = todd; }

    /** Blocco che Todd sta spaccando e il suo avanzamento. */
    private BlockPos breaking;
    /**
     * breakTicks counts the ticks spent on the current block and breakNeed is how many it takes.
     * Their ratio sets the crack stage shown to players.
     */
    private int breakTicks;
    private int breakNeed;
    /** Lavoro vero (con attrezzo) invece di protesta a mani nude. */
    private boolean work;
    /**
     * Remembered so that stock.dug gets the same stack that started the dig when the block finally
     * breaks.
     */
    private ItemStack tool = ItemStack.EMPTY;

    /** Quanto si allunga il braccio di Todd per mettere mano su un blocco. */
    public static final double REACH = 4.0;
    private static final int MIN_WORK_TICKS = 10;

    /**
     * Returns true while a job is under way, so the caller can skip its normal movement; the tick
     * that breaks the block still returns true. Returns false when idle, or when the job is
     * dropped because the block turned to air or Todd moved out of range.
     */
    boolean tickBreaking() {
        if (breaking == null) return false;
        ServerLevel lvl = (ServerLevel) todd.level();
        BlockState st = lvl.getBlockState(breaking);
        // Il lavoro si misura dagli occhi (4,5 blocchi), la protesta dai piedi (4 blocchi).
        boolean far = work
                ? todd.getEyePosition().distanceToSqr(Vec3.atCenterOf(breaking)) > 20.25
                : todd.distanceToSqr(Vec3.atCenterOf(breaking)) > 16.0;
        if (st.isAir() || far) {
            // Stage -1 removes the cracks shown under Todd's entity id, so they don't linger on a
            // block nobody is working.
            lvl.destroyBlockProgress(todd.getId(), breaking, -1);
            breaking = null;
            return false;                  // riparte il giro dei piedi
        }
        todd.getLookControl().setLookAt(Vec3.atCenterOf(breaking));
        breakTicks++;
        if (work) {
            // Colpo di piccone ogni dieci tick, rumore del blocco ogni otto.
            if (breakTicks % 10 == 1) todd.playAction(Todd.Action.MINE);
            if (breakTicks % 8 == 4)
                lvl.playSound(null, breaking, st.getSoundType().getHitSound(),
                        net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 0.5f);
        } else if (breakTicks % 6 == 1) {
            todd.playAction(st.is(BlockTags.DOORS) ? Todd.Action.KICK : Todd.Action.BASH);
            lvl.playSound(null, breaking, st.getSoundType().getHitSound(),
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 0.8f);
        }
        // The crack stage runs from 0 to 9: with breakNeed 20 and breakTicks 7, 70/20 gives stage
        // 3. breakNeed is never zero once a job starts, because dig floors it at 10 and
        // startBreaking at 6.
        lvl.destroyBlockProgress(todd.getId(), breaking,
                Math.min(9, breakTicks * 10 / breakNeed));
        if (breakTicks >= breakNeed) {
            lvl.destroyBlockProgress(todd.getId(), breaking, -1);
            if (work) {
                // The drops reach the stock through dug before destroyBlock runs with drops off,
                // so the yield is counted once and nothing falls to the ground.
                todd.stock.dug(lvl, breaking, st, todd, tool);    // il ricavato dello scavo va in scorta
                // Il blocco non cade a terra, e l'attrezzo non resta in mano.
                lvl.destroyBlock(breaking, false, todd);
                // In ROUTINE the held item stays in hand; every other mode empties it once the dig
                // ends.
                if (todd.mode() != Mode.ROUTINE) todd.manner.hold(ItemStack.EMPTY);
            } else {
                lvl.destroyBlock(breaking, true, todd);
            }
            // Only bare-handed smashing gets logged; routine tool work would flood the log.
            if (!work) ToddFangMod.LOGGER.info("[Todd] spacca {} a {}",
                    st.getBlock().getDescriptionId(), breaking.toShortString());
            breaking = null;
        }
        return true;
    }

    /** Si può spaccare? Legno, foglie, vetro e roba tenera sì (da lupo tutto fino
     *  a durezza 2,5); porte e botole di ferro, ossidiana, letti, blocchi con
     *  contenuto e indistruttibili no. */
    public boolean canBreak(BlockState st, BlockPos pos) {
        // A negative destroy speed marks an unbreakable block. Anything with a block entity is
        // refused outright, whatever its hardness.
        if (st.isAir() || st.hasBlockEntity() || st.getDestroySpeed(todd.level(), pos) < 0)
            return false;                            // bedrock e simili
        if (st.is(Blocks.IRON_DOOR) || st.is(Blocks.IRON_TRAPDOOR)
                || st.is(Blocks.OBSIDIAN) || st.is(BlockTags.BEDS)) return false;
        float h = st.getDestroySpeed(todd.level(), pos);
        // For a werewolf only hardness counts, so the wooden, leaf and glass exceptions below
        // apply only to the normal form.
        if (todd.isWerewolf()) return h <= 2.5f; // masticar parecchio, niente roccia
        return h <= 0.8f
                || st.is(BlockTags.WOODEN_DOORS) || st.is(BlockTags.WOODEN_TRAPDOORS)
                || st.is(BlockTags.WOODEN_FENCES) || st.is(BlockTags.FENCE_GATES)
                || st.is(BlockTags.LEAVES) || st.getSoundType() == SoundType.GLASS;
    }

    /** Lavoro vero: scava il blocco con l'attrezzo dato. La durata dipende dalla
     *  durezza, dall'attrezzo e dal fatto che sia quello giusto, mai meno di
     *  MIN_WORK_TICKS. */
    public void dig(BlockPos pos, ItemStack tool) {
        // dig does not call canBreak; the caller chooses the block and the tool.
        BlockState st = todd.level().getBlockState(pos);
        float h = st.getDestroySpeed(todd.level(), pos);

        // Senza l'attrezzo adatto ci mette più di tre volte tanto.
        boolean ok = !st.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(st);
        breaking = pos.immutable();

        breakTicks = 0;
        work = true;
        this.tool = tool;

        // Ogni tanto, attaccando il lavoro, gli scappa un tic.
        net.minecraft.util.RandomSource rng = todd.getRandom();
        // A new tic starts only once the last one has ended, with a 12% chance, and lasts 20 to 60
        // ticks.
        if (todd.tickCount >= todd.gait.ticUntil && rng.nextFloat() < 0.12f)
                    todd.gait.ticUntil = todd.tickCount + 20 + rng.nextInt(41);

        int need;
        if (h <= 0) need = 1;                      // ginestra, fiori: un soffio
        else        need = (int) Math.ceil(h * (ok ? 30 : 100)
                                 / Math.max(1f, tool.getDestroySpeed(st)));
        // Even a block that needs a single tick ends up taking 10 ticks, so the swing animation
        // has time to play.
        breakNeed = Math.max(MIN_WORK_TICKS, need);
    }

    /** Sta spaccando o scavando qualcosa? */
    public boolean digging() { return breaking != null; }

    /** Interrompe lo scavo e toglie le crepe dal blocco. */
    public void cancel() {
        if (breaking != null)
            todd.level().destroyBlockProgress(todd.getId(), breaking, -1);
        breaking = null;
    }

    /**
     * A bare-handed smash, started only from unstick after canBreak has approved the block.
     */
    private void startBreaking(BlockPos pos, BlockState st) {
        breaking = pos;
        breakTicks = 0;
        work = false;
        // Hardness is floored at 0.2 so even instant blocks take a moment. At 0.2 that gives 11
        // ticks (10 + 1.6), or 6 as a werewolf (6 + 0.8). At hardness 2.5 a werewolf needs 16
        // ticks.
        float h = Math.max(0.2f, st.getDestroySpeed(todd.level(), pos));
        breakNeed = (int) (todd.isWerewolf() ? 6f + h * 4f : 10f + h * 8f);
    }

    /** Apre le porte di legno chiuse sui prossimi due nodi del percorso; se non gli
     *  è permesso, si ferma e segna la porta. Cancelli e botole di legno li apre
     *  solo se ostile. */
    static void doors(Todd todd, Legs legs) {
        var path = todd.getNavigation().getPath();
        if (path == null || path.isDone()) return;
        // Only the next two path nodes are checked, and each must be within 2.5 blocks (6.25 is
        // that squared). Both foot and head height are tried, and the first block acted on ends
        // the call, so at most one block changes per tick.
        for (int i = path.getNextNodeIndex(); i < Math.min(path.getNodeCount(), path.getNextNodeIndex() + 2); i++) {
            var n = path.getNode(i);
            BlockPos pos = new BlockPos(n.x, n.y, n.z);
            if (todd.distanceToSqr(Vec3.atCenterOf(pos)) > 6.25) continue;
            for (BlockPos p : new BlockPos[]{pos, pos.above()}) {
                BlockState st = todd.level().getBlockState(p);
                if (st.getBlock() instanceof DoorBlock door && st.is(BlockTags.WOODEN_DOORS)
                        && !Boolean.TRUE.equals(st.getValue(DoorBlock.OPEN))) {
                    // doorInTheWay tells Legs which door is blocking, and stopping navigation
                    // keeps Todd from re-pathing into the same door over and over.
                    if (!todd.mayOpenDoor(p)) {               // non può aprire: si ferma e non gira a vuoto
                        legs.doorInTheWay = p;
                        todd.getNavigation().stop();
                        return;
                    }
                    door.setOpen(todd, todd.level(), st, p, true);
                    todd.swing(InteractionHand.MAIN_HAND);
                    return;
                }
                if (st.getBlock() instanceof FenceGateBlock && !Boolean.TRUE.equals(st.getValue(FenceGateBlock.OPEN))
                        && todd.mode().hostile) {
                    // Gates and trapdoors are opened by writing the OPEN property straight into
                    // the block state, without the door's setOpen call and without an arm swing.
                    todd.level().setBlock(p, st.setValue(FenceGateBlock.OPEN, true), 10);
                    return;
                }
                if (st.getBlock() instanceof TrapDoorBlock && st.is(BlockTags.WOODEN_TRAPDOORS)
                        && !Boolean.TRUE.equals(st.getValue(TrapDoorBlock.OPEN)) && todd.mode().hostile) {
                    todd.level().setBlock(p, st.setValue(TrapDoorBlock.OPEN, true), 10);
                    return;
                }
            }
        }
    }

    /** Il pathfinder si è arreso: ostacolo, salto, colonna o niente.
     *  Ritorna true se fa lui (sta spaccando, saltando, costruendo). */
    static boolean unstick(Todd todd, Vec3 goal) {
        // Climbing off a mount counts as handling the problem this tick.
        if (todd.isPassenger()) { todd.stopRiding(); return true; }
        Mobility m = todd.mobility;
        if (m.breaking != null) return true;          // sta già schiodando
        Vec3 to = goal.subtract(todd.position());
        Vec3 flat = new Vec3(to.x, 0, to.z);
        // With the goal almost straight above or below there is no horizontal direction to act in,
        // so the pathfinder is left to deal with it.
        if (flat.lengthSqr() < 1.0E-4) return false;
        flat = flat.normalize();
        boolean hostile = todd.mode().hostile;

        // Goal above and a ladder/vine nearby: go there first.
        if (to.y > 1.5 && !todd.onClimbable()) {
            // The search covers a 9×4×9 box from one block below Todd's feet to two above them,
            // and walks to the first climbable block in iteration order rather than the nearest
            // one.
            for (BlockPos q : BlockPos.betweenClosed(todd.blockPosition().offset(-4, -1, -4),
                    todd.blockPosition().offset(4, 2, 4))) {
                if (todd.level().getBlockState(q).is(BlockTags.CLIMBABLE)) {
                    todd.getNavigation().moveTo(q.getX() + 0.5, q.getY(), q.getZ() + 0.5, 1.0);
                    return true;
                }
            }
        }

        // Goal high above and close by: pillar up.
        if (hostile && to.y > 2.5 && Math.hypot(to.x, to.z) < 3.5 && todd.onGround()) {
            // If this pillar attempt fails, the method returns false at once and skips every later
            // option.
            return m.pillar();
        }

        // Walled in on every side with the goal above: pillar up.
        if (to.y > 0.5 && todd.onGround() && walledIn(todd)) {
            // Unlike the branch above, a failed pillar here falls through to the options below.
            if (m.pillar()) return true;
        }

        // Hostile: smash the breakable block in front, head height first.
        if (hostile) {
            // The probe sits 0.9 blocks ahead at 0.2 above the feet. The head-height block is
            // tried first so Todd clears the space he would walk into; only blocks with a
            // collision shape are smashed.
            BlockPos feet = BlockPos.containing(todd.getX() + flat.x * 0.9, todd.getY() + 0.2,
                    todd.getZ() + flat.z * 0.9);
            for (BlockPos p : new BlockPos[]{feet.above(), feet}) {
                BlockState st = todd.level().getBlockState(p);
                if (!st.getCollisionShape(todd.level(), p).isEmpty() && m.canBreak(st, p)) {
                    m.startBreaking(p, st);
                    return true;
                }
            }
        }

        // Foglie selvatiche (non `persistent`), rampicanti e cespugli di bacche
        // davanti: li taglia con l'attrezzo adatto.
        if (!hostile && !todd.isWerewolf()) {
            BlockPos feet = BlockPos.containing(todd.getX() + flat.x * 0.9, todd.getY() + 0.2,
                    todd.getZ() + flat.z * 0.9);
            // The order is head height, then feet, then two blocks above the feet.
            for (BlockPos p : new BlockPos[]{feet.above(), feet, feet.above(2)}) {
                BlockState st = todd.level().getBlockState(p);
                // Leaves that lack the PERSISTENT property count as wild just like those with it
                // set to false. Vines and berry bushes count as wild with no further check.
                boolean wild = st.is(BlockTags.LEAVES)
                        ? (!st.hasProperty(net.minecraft.world.level.block.LeavesBlock.PERSISTENT)
                            || !st.getValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT))
                        : st.is(Blocks.VINE) || st.is(Blocks.SWEET_BERRY_BUSH);
                if (wild) {
                    // Whatever Camp.toolFor returns is both put in Todd's hand and used to time
                    // the dig, so the dig time follows that stack.
                    net.minecraft.world.item.ItemStack axe = Camp.toolFor(st);
                    todd.manner.hold(axe);
                    m.dig(p, axe);
                    return true;
                }
            }
        }

        // Gap ahead: jump it if the landing is within reach.
        if (todd.onGround() && Math.abs(to.y) < 3) {
            int gap = 0;
            BlockPos land = null;
            // This scans 1 to 4 blocks ahead, half a block below the feet. gap counts the empty
            // columns before the first solid one. For example, solid ground at i = 3 gives gap 2
            // with land 3 blocks out. If nothing solid turns up within 4 blocks, land stays null
            // and there is no jump.
            for (int i = 1; i <= 4; i++) {
                BlockPos col = BlockPos.containing(todd.getX() + flat.x * i,
                        todd.getY() - 0.5, todd.getZ() + flat.z * i);
                if (!todd.level().getBlockState(col).getCollisionShape(todd.level(), col).isEmpty()) {
                    land = col;
                    break;
                }
                gap++;
            }

            // Jump only if the gap is not too wide
            if (gap > 0 && land != null) {
                // The argument is the height of the landing's top face relative to Todd's feet.
                // The result must be at least gap + 0.7: a 2-block gap needs 2.7.
                double carry = JumpPhysics.reach(0.28, true,
                        land.getY() + 1 - todd.getY());
                if (carry >= gap + 0.7) {
                    todd.setSprinting(true);
                    todd.getJumpControl().jump();
                    // Non perfetto: se non è ostile, a volte sbaglia il salto.
                    boolean missed = !hostile && todd.getRandom().nextFloat() < 0.08f;
                    todd.setDeltaMovement(todd.getDeltaMovement().add(flat.scale(missed ? 0.08 : 0.22)));
                    return true;
                }
            }
        }

        // Da ostile, davanti un buco profondo: ci mette un blocco sotto i piedi.
        if (hostile && Math.abs(to.y) < 2.5) {
            // The probe is 1.2 blocks ahead and half a block below the feet. Two stacked air
            // blocks mean a drop of at least two, and place fills the upper one to make a step.
            BlockPos ahead = BlockPos.containing(todd.getX() + flat.x * 1.2,
                    todd.getY() - 0.5, todd.getZ() + flat.z * 1.2);
            if (todd.level().getBlockState(ahead).isAir()
                    && todd.level().getBlockState(ahead.below()).isAir()) {
                return m.place(ahead);
            }
        }
        // As a last resort Todd does a small forward hop while on the ground; in the air nothing
        // is left to try.
        if (todd.onGround()) {
            todd.getJumpControl().jump();
            todd.setDeltaMovement(todd.getDeltaMovement().add(flat.scale(0.12)));
            return true;
        }
        return false;
    }

    /** Murato fino alle spalle in ogni direzione. */
    private static boolean walledIn(Todd todd) {
        // Each of the four horizontal neighbours must have a collision shape at both foot and head
        // level; a single open side means Todd isn't walled in.
        BlockPos feet = todd.blockPosition();
        for (Direction d : Direction.Plane.HORIZONTAL) {
            for (BlockPos p : new BlockPos[]{feet.relative(d), feet.above().relative(d)}) {
                if (todd.level().getBlockState(p).getCollisionShape(todd.level(), p).isEmpty())
                    return false;
            }
        }
        return true;
    }

    /** Salta e si piazza un blocco di ciottolo sotto i piedi. */
    private boolean pillar() {
        // The jump needs the two blocks above the feet to be free of any collision shape.
        BlockPos feet = todd.blockPosition();
        // Spazio per il salto, prima: non sotto i coppi.
        for (BlockPos p : new BlockPos[]{feet.above(), feet.above(2)})
            if (!todd.level().getBlockState(p).getCollisionShape(todd.level(), p).isEmpty())
                return false;
        // Se non è ostile il ciottolo lo prende dalla scorta.
        if (!todd.mode().hostile && !todd.stock.take(Items.COBBLESTONE, 1)) return false;
        todd.getJumpControl().jump();
       // The block goes into the old feet position only if, five ticks later, Todd has risen at
       // least a full block. Otherwise nothing is placed, but pillar has already returned true.
       todd.delayed(5, () -> { if (todd.getY() >= feet.getY() + 1) place(feet); });
       return true;
    }

    private boolean place(BlockPos at) {
        // Only a replaceable block such as air or grass gets overwritten; otherwise place returns
        // false and nothing is placed or played.
        if (todd.level().getBlockState(at).canBeReplaced()) {
            todd.level().setBlock(at, Blocks.COBBLESTONE.defaultBlockState(), 3);
            todd.level().playSound(null, at, SoundEvents.STONE_PLACE, SoundSource.BLOCKS,
                    1.0f, 0.9f);
            todd.swing(InteractionHand.MAIN_HAND);
            return true;
        }
        return false;
    }

    /** C'è un giocatore (non spettatore) entro 24 blocchi dalla porta? */
    static boolean someoneNear(Todd todd, BlockPos door) {
        // Only the single nearest player is checked; spectators are skipped, creative players
        // count.
        var p = todd.level().getNearestPlayer(door.getX() + 0.5, door.getY(),
                door.getZ() + 0.5, 24.0, false);
        return p != null && !p.isSpectator();
    }
}
