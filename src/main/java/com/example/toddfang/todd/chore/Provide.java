/*
 * Groups the supply jobs that keep Todd fed and equipped as `Chore` subclasses sharing a few
 * static helpers. Food choice goes through the ordered cooked and raw lists via `first`, which
 * finds the earliest item held in stock. Hunting filters prey through `fairGame`, which also keeps
 * it away from the marked player's home. Each job moves toward its target, plays its gestures on
 * tick counters, and then changes stock, ending early with true when a precondition fails or its
 * own age limit passes.
 */
package com.example.toddfang.todd.chore;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.mind.Crafts;
import com.example.toddfang.todd.Legs;
import com.example.toddfang.todd.Todd;
import com.example.toddfang.world.Bond;
import com.example.toddfang.world.Camp;
import com.example.toddfang.world.ShelterLayout;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * ## Le faccende per procurarsi roba: caccia, pasto al fuoco, tosatura, tavolo.
 *
 * `Hunt` va a cercare la carne armata, `Meal` la cucina al fuoco e la mangia,
 * `Shear` tosa, `Craft` lavora al tavolo del campo e `Mend` ci ripara gli attrezzi.
 */
public final class Provide {

    /**
     * Holder for nested chores and static helpers; it is never instantiated.
     */
    private Provide() {
    }

    // Cibi cotti, in ordine di preferenza.
    private static final net.minecraft.world.item.Item[] COOKED = {
        net.minecraft.world.item.Items.COOKED_BEEF, net.minecraft.world.item.Items.COOKED_PORKCHOP,
        net.minecraft.world.item.Items.COOKED_MUTTON, net.minecraft.world.item.Items.COOKED_CHICKEN,
        net.minecraft.world.item.Items.COOKED_RABBIT, net.minecraft.world.item.Items.COOKED_COD };
    // Crudi: da cuocere al fuoco.
    private static final net.minecraft.world.item.Item[] RAW = {
        net.minecraft.world.item.Items.BEEF, net.minecraft.world.item.Items.PORKCHOP,
        net.minecraft.world.item.Items.MUTTON, net.minecraft.world.item.Items.CHICKEN,
        net.minecraft.world.item.Items.RABBIT, net.minecraft.world.item.Items.COD };

    /** Il primo di `opts` che ho nel sacco, nell'ordine dato. */
    @Nullable
    private static net.minecraft.world.item.Item first(Todd t, net.minecraft.world.item.Item[] opts) {
        // Array order is priority order: beef is chosen before cod whenever both are in stock.
        for (var o : opts) if (t.stock.count(o) > 0) return o;
        return null;
    }

    /** Se ho qualcosa in sacco da mettere sotto i denti. */
    public static boolean hasMeal(Todd t) {
        // Raw meat counts too, since `Meal` can cook it.
        return first(t, COOKED) != null || first(t, RAW) != null;
    }

    /**
     * Solo animali da carne adulti, senza nome, non addomesticati ne` al guinzaglio,
     * e lontani dalla casa del giocatore.
     */
    private static boolean fairGame(Todd t, net.minecraft.world.entity.animal.Animal a) {
        // Only cows, pigs, sheep, chickens and rabbits qualify; any other animal is rejected
        // first.
        if (!(a instanceof net.minecraft.world.entity.animal.Cow)
            && !(a instanceof net.minecraft.world.entity.animal.Pig)
            && !(a instanceof net.minecraft.world.entity.animal.Sheep)
            && !(a instanceof net.minecraft.world.entity.animal.Chicken)
            && !(a instanceof net.minecraft.world.entity.animal.Rabbit)) return false;
        if (a.isBaby() || a.hasCustomName() || a instanceof net.minecraft.world.entity.TamableAnimal
            || a.isLeashed()) return false;
        // With no marked player or no recorded home, the distance rule does not apply. Otherwise
        // animals within 32 blocks of that home are off limits.
        ServerPlayer p = t.mark();
        BlockPos home = p == null ? null : Bond.of(p).home;
        return home == null || !a.blockPosition().closerThan(home, 32);
    }

    /**
     * ## Il cacciatore: va all'animale piu` vicino, lo colpisce, raccoglie i pezzi
     */
    public static final class Hunt extends Chore {

        /**
         * Chosen once and kept until it dies; it is not chosen again while alive.
         */
        @Nullable private LivingEntity prey;
        /** Tick in cui resta fermo a raccogliere dopo aver ucciso la preda. */
        private int after;

        public Hunt(Todd todd) { super(todd); }

        @Override
        protected boolean step(ServerLevel level) {
            // After 1800 ticks the hunt gives up whatever its state.
            if (age > 1800) return true;

            if (after > 0) {
                todd.legs.stop();
                // Sweeps drops within 5 blocks on each of the 30 ticks, so items that land late
                // are still collected.
                pickUp(5);
                if (--after == 0) return true;
                return false;
            }

            // Preda morta: via l'arma, e si ferma a raccogliere.
            if (prey != null && !prey.isAlive()) {
                todd.setArmed(false);
                // The pickup countdown starts only after the kill is noticed; the tick after it
                // reaches zero ends the chore.
                after = 30;
                return false;
            }

            if (prey == null) {
                // Searches 32 blocks around Todd's box for fair game. If none is found the hunt
                // ends at once.
                List<Animal> near = level.getEntitiesOfClass(Animal.class, todd.getBoundingBox().inflate(32),
                    a -> fairGame(todd, a));
                if (near.isEmpty()) return true;
                near.sort(Comparator.comparingDouble(a -> a.distanceToSqr(todd)));
                prey = near.get(0);
            }

            todd.setArmed(true);

            double d = todd.distanceTo(prey);
            double reach = todd.combat.reach(prey);
            // Follows only while out of reach, so Todd stops instead of pushing into the animal.
            if (d > reach) todd.legs.follow(prey, Legs.Pace.JOG, 1.2);
            else todd.legs.stop();
            todd.legs.look(prey);

            // The 0.3 extra lets Todd swing while the last bit of distance is still being closed.
            if (d <= reach + 0.3) {
                todd.combat.swingAt(prey);
            }
            return false;
        }

        @Override
        public void stop() {
            // Lowers the weapon even when the hunt is cut short before a kill.
            todd.setArmed(false);
        }

        @Override
        public String name() {
            return "hunting for food";
        }
    }

    /**
     * ## Il pasto: mangia il cotto se ce l'ha, altrimenti cuoce il crudo al fuoco
     *
     * Usa il fuoco del campo se e` costruito; se no ne accende uno accanto a se`
     * con un tronco, e lo spegne a pasto finito.
     */
    public static final class Meal extends Chore {

        /**
         * -1 means not started. `cooking` then holds the `age` when meat went on the fire, and
         * `eating` counts the ticks of eating.
         */
        private int cooking = -1, eating = -1;
        /** Il fuoco acceso sul posto: da spegnere alla fine (vedi `stop`). */
        @Nullable private BlockPos tempFire;

        public Meal(Todd todd) {
            super(todd);
        }

        @Override
        protected boolean step(ServerLevel level) {
            // The whole meal is capped at 1600 ticks.
            if (age > 80 * 20) return true;

            if (eating >= 0) return eat();

            // Se ha gia` del cotto, lo mangia subito.
            var cooked = first(todd, COOKED);
            // A cooked item in stock always wins, including one just collected from the fire,
            // which turns a cooking session into eating on the next tick.
            if (cooked != null) {
                hold(new ItemStack(cooked));
                todd.setEating(true);
                eating = 0;
                return false;
            }

            // Il fuoco del campo, se c'e` ed e` costruito; altrimenti uno acceso qui.
            BlockPos fire = null;
            if (todd.camp != null) {
                fire = Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.CAMPFIRE);
            }
            // An existing temporary fire is reused, so a new one is not lit on every tick when the
            // camp has no built campfire.
            if (fire == null || !Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, fire)) {
                fire = tempFire != null ? tempFire : light(level);
            }
            // No camp fire and nothing to light a fire with, so the meal is abandoned.
            if (fire == null) return true;
            // Squared distance over 9 means farther than 3 blocks from the fire's centre.
            if (todd.position().distanceToSqr(fire.getCenter()) > 9) {
                todd.legs.goTo(fire, Legs.Pace.STROLL, 2.2);
                return false;
            }
            todd.legs.stop();
            todd.legs.look(fire.getCenter());

            if (cooking < 0) {
                var raw = first(todd, RAW);
                // Ends if nothing raw is left or the block at `fire` is not a campfire entity.
                if (raw == null || !(level.getBlockEntity(fire) instanceof net.minecraft.world.level.block.entity.CampfireBlockEntity camp)) {
                    return true;
                }
                var one = new ItemStack(raw);
                var recipe = camp.getCookableRecipe(one);
                if (recipe.isEmpty()) return true;
                // One raw item is taken from stock only after the campfire accepts it, so a
                // refusal costs nothing.
                if (camp.placeFood(todd, one, recipe.get().value().getCookingTime())) {
                    todd.stock.take(raw, 1);
                    todd.swing(net.minecraft.world.InteractionHand.MAIN_HAND); // appoggia la carne sul fuoco
                    cooking = age;
                    return false;
                }
                return true; // tutti gli slot occupati
            }

            // Mentre aspetta, ogni tanto si scalda le mani.
            if ((age - cooking) % 66 == 10) {
                todd.playAction(Todd.Action.WARM_HANDS);
            }

            // Raccoglie quel che il fuoco lascia cadere, cotto.
            pickUp(3.5);
            return false;
        }

        /** Accende un fuoco accanto a se`, se ha carne cruda e un tronco. */
        private BlockPos light(ServerLevel level) {
            // A temporary fire is lit only if there is raw food to cook and at least one log to
            // burn.
            if (first(todd, RAW) == null || todd.stock.count(ItemTags.LOGS) == 0) return null;
            for (var d : Direction.Plane.HORIZONTAL) {
                BlockPos spot = todd.blockPosition().relative(d);
                // Needs an empty spot beside Todd with a sturdy top face below it; the first of
                // the four sides that fits is used.
                if (level.getBlockState(spot).isAir() && level.getBlockState(spot.below()).isFaceSturdy(level, spot.below(), Direction.UP)) {
                    todd.stock.take(ItemTags.LOGS, 1);
                    level.setBlock(spot, net.minecraft.world.level.block.Blocks.CAMPFIRE.defaultBlockState(), 3);
                    level.playSound(null, spot, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
                    todd.playAction(Todd.Action.PLACE);
                    // Remembered so later ticks reuse it and `stop` can remove it.
                    return tempFire = spot;
                }
            }
            return null;
        }

        /** Mangia per 60 tick, poi consuma un cotto dal sacco. */
        private boolean eat() {
            // Returns false for 59 ticks and finishes on the 60th.
            if (++eating < 60) return false;
            var cooked = first(todd, COOKED);
            // The cooked item is removed only at the end of eating; `needs.ate()` is called even
            // if none is left.
            if (cooked != null) todd.stock.take(cooked, 1);
            todd.needs.ate();
            return true;
        }

        @Override
        public void stop() {
            todd.setEating(false);
            hold(ItemStack.EMPTY);
            // Il fuoco acceso sul posto non resta acceso.
            if (tempFire != null && todd.level().getBlockState(tempFire).is(net.minecraft.world.level.block.Blocks.CAMPFIRE)) {
                todd.level().destroyBlock(tempFire, false);
            }
            tempFire = null;
        }

        @Override
        public String doing() {
            return "fire";
        }

        @Override
        public String name() {
            return "meal at the campfire";
        }
    }

    /**
     * ## Tosa fino a tre pecore adulte nei dintorni e raccoglie la lana
     */
    public static final class Shear extends Chore {

        /**
         * Cleared after every clip or when the sheep is no longer valid, which forces a new
         * nearest search.
         */
        @Nullable private Sheep sheep;
        private int clipped;

        public Shear(Todd todd) {
            super(todd);
        }

        @Override
        protected boolean step(ServerLevel level) {
            // After 1400 ticks the shearing stops.
            if (age > 70 * 20) return true;

            if (sheep == null || !sheep.isAlive() || !sheep.readyForShearing()) {
                List<Sheep> near = level.getEntitiesOfClass(Sheep.class,
                    todd.getBoundingBox().inflate(40), s -> s.readyForShearing() && !s.isBaby());
                if (near.isEmpty()) {
                        // With no sheep at all and nothing clipped yet, 8 white wool is added to
                        // stock anyway.
                        if (clipped == 0) todd.stock.add(net.minecraft.world.item.Items.WHITE_WOOL, 8);
                    return true;
                }
                near.sort(Comparator.comparingDouble(s -> s.distanceToSqr(todd)));
                sheep = near.get(0);
            }
            hold(new ItemStack(Items.SHEARS));

            // Follows until within 2.6 blocks, then shears on that same tick.
            if (todd.distanceTo(sheep) > 2.6) {
                todd.legs.follow(sheep, Legs.Pace.WALK, 2.0);
                return false;
            }
            todd.legs.stop();
            todd.legs.look(sheep);
            todd.swing(InteractionHand.MAIN_HAND);
            sheep.shear(SoundSource.NEUTRAL);
            sheep = null;
            clipped++;

            // Waits 12 ticks so the wool has dropped before sweeping 4 blocks around Todd.
            todd.delayed(12, () -> pickUp(4)); // 0.6s, raccoglie la lana

            // Ends after the third clip; fewer clips end only when no sheep is left or the time
            // runs out.
            return clipped >= 3;
        }

        @Override
        public void stop() {
            hold(ItemStack.EMPTY);
        }

        @Override
        public String name() {
            return "shears the sheep";
        }
    }

    /**
     * ## Lavoro al tavolo del campo: compone una ricetta
     *
     * Se la ricetta vuole il tavolo, ci va davanti; poi lavora qualche gesto e
     * produce l'oggetto.
     */
    public static final class Craft extends Chore {
        /**
         * Recipe key passed to `Crafts.recipe` and `stock.craft`.
         */
        private final String what;
        private int work;

        public Craft(Todd todd, String what) {
            super(todd);
            this.what = what;
        }

        @Override
        protected boolean step(ServerLevel level) {
            // Crafting is capped at 800 ticks.
            if (age > 40 * 20) return true;

            if (Crafts.recipe(what).table()) {
                BlockPos table = todd.camp == null ? null
                    : Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.TABLE);
                // A table recipe with no camp table position ends the job without crafting.
                if (table == null) {
                    return true;
                }
                // Squared distance over 9 means farther than 3 blocks from the table.
                if (todd.position().distanceToSqr(table.getCenter()) > 9) {
                    todd.legs.goTo(table, Legs.Pace.WALK, 2.2);
                    // While walking, the job ends only if the legs report being stuck.
                    return todd.legs.stuck();
                }
                todd.legs.look(table.getCenter());
                todd.legs.face(table.getCenter());
            }
            todd.legs.stop();
            // The gesture and sound play at work 1, 13 and 25.
            if (++work % 12 == 1) {
                todd.playAction(Todd.Action.PLACE);
                level.playSound(null, todd.blockPosition(), net.minecraft.sounds.SoundEvents.WOOD_HIT,
                    net.minecraft.sounds.SoundSource.BLOCKS, 0.6f, 1.2f);
            }
            // Work counts only ticks spent at the table or in place, so 30 such ticks are needed
            // before crafting.
            if (work < 30) return false; // quanto ci vuole a comporre una ricetta

            todd.stock.craft(what);
            return true;
        }

        @Override
        public String name() {
            return "crafting " + what;
        }
    }

    /**
     * ## Al tavolo del campo rimette a nuovo gli attrezzi
     */
    public static final class Mend extends Chore {
        private int work;

        public Mend(Todd todd) {
            super(todd);
        }

        @Override
        protected boolean step(ServerLevel level) {
            BlockPos table = todd.camp == null ? null
                : Camp.pieceAt(todd.camp, todd.campQuarter, ShelterLayout.Kind.TABLE);
            // Ends if there is no camp table, if it is not actually built, or after 800 ticks.
            if (table == null || !Camp.isBuiltPiece(level, todd.camp, todd.campQuarter, table) || age > 40 * 20) return true;

            // Squared distance over 7, about 2.65 blocks. The walk targets the camp position, not
            // the table.
            if (todd.position().distanceToSqr(table.getCenter()) > 7) {
                todd.legs.goTo(todd.camp, Legs.Pace.STROLL, 0.8); // rientro al campo
                return false;
            }
            todd.legs.stop();
            todd.legs.look(table.getCenter());

            // Swings and plays a sound at work 1, 17, 33 and 49.
            if (++work % 16 == 1) {
                todd.swing(InteractionHand.MAIN_HAND);
                level.playSound(null, table, SoundEvents.WOOD_HIT, SoundSource.BLOCKS, 0.7f, 1.1f);
            }
            // Needs 60 ticks near the table before `stock.mend()` runs.
            if (work < 60) return false;

            todd.stock.mend();
            return true;
        }

        @Override
        public String name() {
            return "remaking tools at the bench";
        }
    }

    /**
     * How many logs of any kind are in Todd's stock.
     */
    public static int logs(Todd t) {
        return t.stock.count(ItemTags.LOGS);
    }

    /**
     * Makes a new axe stack on each call, for use by other chores in this package.
     */
    static ItemStack axe() {
        return new ItemStack(ToddItems.TODD_AXE.get());
    }
}
