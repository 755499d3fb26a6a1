/*
 * Chooses and prepares a camp site for the shelter described by ShelterLayout, and places its
 * blocks. choose and chooseNear sample spots around an origin through search. search levels each
 * spot with floor and ground, then keeps the spot whose jobs list has the fewest dig and fill
 * steps. Callers hold on to the returned centre and the quarter written into out[0]. They pass
 * both back into jobs, needed, place and the tent checks, and the same pair must be used
 * throughout, since every layout position is turned into a world position by world(center,
 * quarter, …). jobs orders the work as dig, then fill, then pieces, and needed re-checks each job
 * just before it is done.
 */
package com.example.toddfang.world;

import com.example.toddfang.item.ToddItems;
import com.example.toddfang.todd.Todd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.common.Tags;

/**
 * Where Todd sets up camp. The pieces come from the shared {@link ShelterLayout}; this class finds a
 * flat spot for the footprint, lists the work to build there (dig, fill, place pieces) and places pieces.
 */
public final class Camp {
    private Camp() {
    }

    /**
     * Upper bound on dig plus fill jobs for a spot that search will accept: bestWork starts at
     * MAX_WORK + 1, so a spot needing 241 or more is never chosen.
     */
    static final int MAX_WORK = 240;

    /**
     * DIG clears a block, FILL puts ground under the floor, and PIECE places one layout block.
     */
    public enum Work {DIG, FILL, PIECE}

    /** Something to do. {@link Work#PIECE} carries the piece it names; the rest carry only a spot. */
    public record Job(Work work, BlockPos pos, @Nullable ShelterLayout.Piece piece) {
    }

    /** The best camp spot we can build on, or null. Writes the facing into out[0]. */
    @Nullable
    public static BlockPos choose(ServerLevel level, Todd todd, @Nullable ServerPlayer player, int[] out) {
        // With no player, the search circles Todd at close range with no facing target, so the
        // quarter is 0. Otherwise it circles the player's feet at 50 to 80 blocks, faces the
        // shelter back toward them, and avoids the home that Bond gives for that player.
        if (player == null) return search(level, todd.blockPosition(), false, null, null, out);
        BlockPos feet = player.blockPosition();
        return search(level, feet, true, feet, Bond.of(player).home, out);
    }

    /** A spot near the given position, facing {@code face}. */
    @Nullable
    public static BlockPos chooseNear(ServerLevel level, BlockPos camp, BlockPos face, int[] out) {
        // A close-range search around camp with the shelter turned toward face. No home is
        // avoided.
        return search(level, camp, false, face, null, out);
    }

    /**
     * Spreads 48 samples by the golden angle: i=1 gives theta 2.4 rad and
     * radius 7, so the offset is (int)(-5.16, 4.73) = (-5, 4), with the cast truncating toward
     * zero. Near a player the radius cycles through 50, 60, 70 and 80. Otherwise it grows from 6
     * to 53. Only a strictly lower work count replaces the best, so on a tie the earlier sample
     * wins. out[0] is written only when the best changes, so it stays untouched when the result is
     * null.
     */
    @Nullable
    private static BlockPos search(ServerLevel level, BlockPos origin, boolean nearPlayer,
                                    @Nullable BlockPos faceTarget, @Nullable BlockPos away, int[] out) {
        BlockPos best = null;
        int bestWork = MAX_WORK + 1;
        for (int i = 0; i < 48; i++) {
            double theta = i * 2.39996; // golden angle, spreads the samples around the origin
            double radius = nearPlayer ? 50 + (i % 4) * 10 : 6 + i;
            BlockPos spot = origin.offset((int) (Math.cos(theta) * radius), 0,
                    (int) (Math.sin(theta) * radius));
            if (!level.isAreaLoaded(spot, 8)) continue;
            if (away != null && away.closerThan(spot, 40)) continue; // not too near the player's home
            int quarter = faceTarget == null ? 0 : ShelterLayout.quarterToward(
                    faceTarget.getX() - spot.getX(), faceTarget.getZ() - spot.getZ());
            Integer floor = floor(level, spot, quarter);
            if (floor == null) continue; // a cliff or a hole across the footprint
            BlockPos at = new BlockPos(spot.getX(), floor, spot.getZ());
            List<Job> jobs = jobs(level, at, quarter, at);
            if (jobs == null) continue; // water, a built block, or a tree over it
            // Only DIG and FILL jobs count as effort here. PIECE jobs are the same for every
            // buildable spot.
            int work = (int) jobs.stream().filter(j -> j.work() != Work.PIECE).count();
            if (work < bestWork) {
                best = at;
                bestWork = work;
                out[0] = quarter;
                if (work == 0) return best; // nothing to dig or fill — take it
            }
        }
        return best;
    }

    /** The median ground height under the footprint, or null if any column is more than two off it. */
    @Nullable
    static Integer floor(ServerLevel level, BlockPos center, int quarter) {
        // For an even count, sorted[length / 2] takes the upper of the two middle values. Tops 64,
        // 64, 65 and 67 give a median of 65, and 67 passes because it is only 2 off. A column at
        // 68 would reject the spot.
        List<int[]> spots = ShelterLayout.footprint();
        int[] tops = new int[spots.size()];
        for (int i = 0; i < tops.length; i++) {
            BlockPos at = world(center, quarter, spots.get(i)[0], 0, spots.get(i)[1]);
            tops[i] = ground(level, at.getX(), at.getZ());
        }
        int[] sorted = tops.clone();
        Arrays.sort(sorted);
        int median = sorted[sorted.length / 2];
        for (int top : tops) if (Math.abs(top - median) > 2) return null;
        return median;
    }

    /** The height just above the solid ground in a column, looking through plants, logs and leaves. */
    static int ground(ServerLevel level, int x, int z) {
        // Starts at the top block the heightmap reports while ignoring leaves. It steps down
        // through replaceable blocks, logs and leaves, stopping at the first solid block or at any
        // fluid, and gives up after 32 steps. The result is one above where it stopped, so above
        // water it is the height over the water block.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x,
                level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1, z);
        for (int i = 0; i < 32; i++) {
            BlockState state = level.getBlockState(pos);
            if ((state.canBeReplaced() || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES))
                    && level.getFluidState(pos).isEmpty()) pos.move(Direction.DOWN);
            else break;
        }
        return pos.getY() + 1;
    }

    /** Everything to do here: dig, then fill, then the pieces. Null if unbuildable. */
    @Nullable
    public static List<Job> jobs(ServerLevel level, BlockPos center, int quarter, BlockPos from) {
        // Day 0 leaves out every piece whose layout day is later than 0.
        return jobs(level, center, quarter, from, 0);
    }

    /** As above, but pieces whose day is later than {@code day} are left out. */
    @Nullable
    public static List<Job> jobs(ServerLevel level, BlockPos center, int quarter, BlockPos from, long day) {
        // The three lists are kept apart so they can be sorted on their own terms and joined in
        // dig, fill, pieces order.
        List<Job> dig = new ArrayList<>();
        List<Job> fill = new ArrayList<>();
        List<Job> pieces = new ArrayList<>();

        // Only natural blocks get dug; fluid or anything else in the way makes the spot unbuildable.
        for (int[] fp : ShelterLayout.footprint()) {
            BlockPos col = world(center, quarter, fp[0], 0, fp[1]);
            // Checks each footprint column from two below the floor to five above it. Fluid
            // anywhere in that range rejects the spot. At and above the floor, any non-air block
            // that is not already a built piece must be natural and gets dug. Below the floor,
            // only logs and leaves are dug, so the ground itself stays.
            for (int y = -2; y <= 5; y++) {
                BlockPos at = col.above(y);
                if (!level.getFluidState(at).isEmpty()) return null;
                BlockState state = level.getBlockState(at);
                if (y >= 0) {
                    if (state.isAir() || isBuiltPiece(level, center, quarter, at)) continue;
                    if (!natural(level, at, state)) return null; // it sticks out into a player's build
                    dig.add(new Job(Work.DIG, at.immutable(), null));
                } else if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES)) {
                    if (!natural(level, at, state)) return null;
                    dig.add(new Job(Work.DIG, at.immutable(), null));
                }
            }
            // A log 6 to 17 blocks above any column counts as a tree over the spot, and the spot
            // is rejected.
            for (int y = 6; y <= 17; y++) if (level.getBlockState(col.above(y)).is(BlockTags.LOGS)) return null;
            // The block two below the floor is filled only when the one just below is also soft. A
            // hole one deep gets one fill, and a hole two deep gets two.
            boolean soft2 = soft(level, col.below(2));
            boolean soft1 = soft(level, col.below());
            if (soft2 && soft1) fill.add(new Job(Work.FILL, col.below(2), null));
            if (soft1) fill.add(new Job(Work.FILL, col.below(), null));
        }

        for (ShelterLayout.Piece piece : ShelterLayout.pieces()) {
            if (piece.kind() == ShelterLayout.Kind.BED_HEAD) continue; // the foot places the pair
            if (piece.kind() == ShelterLayout.Kind.LANTERN) continue; // hung separately, not here
            if (ShelterLayout.day(piece) > day) continue;             // not its day yet
            BlockPos at = world(center, quarter, piece);
            // Compares only the block, not the full state, so a piece that stands with a different
            // rotation counts as done.
            if (!level.getBlockState(at).is(state(piece.kind(), quarter).getBlock()))
                pieces.add(new Job(Work.PIECE, at, piece));
        }

        // The crafting table first, then the other pieces in layout order.
        pieces.sort(Comparator.comparingInt((Job j) -> j.piece().kind() == ShelterLayout.Kind.TABLE ? 0 : 1));
        // Top down, then nearest.
        dig.sort(Comparator.<Job>comparingInt(j -> -j.pos().getY())
                .thenComparingDouble(j -> j.pos().distSqr(from)));
        // Fills are sorted bottom up, so the lower block goes in before the one that rests on it.
        fill.sort(Comparator.comparingInt(j -> j.pos().getY()));
        List<Job> out = new ArrayList<>(dig);
        out.addAll(fill);
        out.addAll(pieces);
        return out;
    }

    /** Whether a job still needs doing. */
    public static boolean needed(ServerLevel level, BlockPos center, int quarter, Job job) {
        // Re-reads the world so that work already done, or undone by someone else since jobs was
        // built, is skipped.
        BlockState state = level.getBlockState(job.pos());
        return switch (job.work()) {
            // A block that has become a correct layout piece since the list was made is no longer
            // dug.
            case DIG -> !state.isAir() && !isBuiltPiece(level, center, quarter, job.pos());
            case FILL -> soft(level, job.pos());
            case PIECE -> !state.is(state(job.piece().kind(), quarter).getBlock());
        };
    }

    /**
     * A spot needs filling when it can be replaced, such as air or grass, but holds no fluid.
     */
    private static boolean soft(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.canBeReplaced() && level.getFluidState(pos).isEmpty();
    }

    /** Natural ground as it stands: ores, dirt and the paths worn into it, clay, sand, a log it grew — not a plank of anyone's. */
    public static boolean natural(ServerLevel level, BlockPos pos, BlockState state) {
        // Any block that breaks instantly counts as natural, as does anything replaceable. Fluids
        // never reach this check from jobs, because fluid rejects the spot earlier.
        if (state.canBeReplaced() || state.getDestroySpeed(level, pos) == 0) return true; // air, water, grass
        // Leaves that a player placed carry PERSISTENT=true and are treated as built. Leaves
        // without that property count as natural.
        if (state.is(BlockTags.LEAVES))
            return !state.hasProperty(LeavesBlock.PERSISTENT) || !state.getValue(LeavesBlock.PERSISTENT);
        return state.is(BlockTags.LOGS) || state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)
                || state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.TERRACOTTA)
                || state.is(Tags.Blocks.ORES) || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)
                || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.SANDSTONE) || state.is(Blocks.RED_SANDSTONE)
                || state.is(Blocks.MOSS_BLOCK) || state.is(Blocks.MOSS_CARPET) || state.is(Blocks.DIRT_PATH);
    }

    /** What to dig this block with — an axe, a pick, or a spade, as it reads. */
    public static ItemStack toolFor(BlockState state) {
        // The pickaxe test comes first, so a block tagged for more than one tool gets the pickaxe.
        // Leaves get Todd's axe. An empty stack means no tool applies.
        if (state.is(BlockTags.MINEABLE_WITH_PICKAXE)) return new ItemStack(Items.IRON_PICKAXE);
        if (state.is(BlockTags.MINEABLE_WITH_AXE) || state.is(BlockTags.LEAVES))
            return new ItemStack(ToddItems.TODD_AXE.get());
        if (state.is(BlockTags.MINEABLE_WITH_SHOVEL)) return new ItemStack(Items.IRON_SHOVEL);
        return ItemStack.EMPTY;
    }

    /**
     * Tests only collision with entities at the spot, so a mob or player standing there blocks
     * placement.
     */
    public static boolean free(ServerLevel level, BlockPos at, BlockState state) {
        return level.isUnobstructed(state, at, CollisionContext.empty());
    }

    // ----- positions and materials, all from vanilla blocks -----

    public static BlockPos world(BlockPos center, int quarter, ShelterLayout.Piece piece) {
        // Layout coordinates are relative to the centre. They are rotated by quarter in the
        // horizontal plane, and y is added unchanged.
        return world(center, quarter, piece.x(), piece.y(), piece.z());
    }

    static BlockPos world(BlockPos center, int quarter, int x, int y, int z) {
        int[] rotated = ShelterLayout.rotate(x, z, quarter);
        return center.offset(rotated[0], y, rotated[1]);
    }

    private static Rotation rotation(int quarter) {
        // floorMod maps negative quarters as well, so -1 becomes 3 and gives COUNTERCLOCKWISE_90.
        return switch (Math.floorMod(quarter, 4)) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** A piece's block state, rotated for {@code quarter}. */
    public static BlockState state(ShelterLayout.Kind kind, int quarter) {
        // Each kind is given in its quarter-0 orientation. The final rotate turns facings, log
        // axes and the banner's 16-step rotation, so at quarter 1 the Z-axis logs lie along X.
        BlockState state = switch (kind) {
            case TENT_RED -> Blocks.RED_WOOL.defaultBlockState();
            case TENT_BLACK -> Blocks.BLACK_WOOL.defaultBlockState();
            case POLE -> Blocks.SPRUCE_FENCE.defaultBlockState();
            case CARPET -> Blocks.BLACK_CARPET.defaultBlockState();
            case WOODPILE -> Blocks.SPRUCE_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
            case STUMP -> Blocks.SPRUCE_LOG.defaultBlockState();
            case TRIM_E -> Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST);
            case TRIM_W -> Blocks.SPRUCE_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.WEST);
            case RIDGE -> Blocks.SPRUCE_LOG.defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
            case BARREL -> Blocks.BARREL.defaultBlockState();
            case COARSE -> Blocks.COARSE_DIRT.defaultBlockState();
            case PATH -> Blocks.DIRT_PATH.defaultBlockState();
            // A black bed, facing south before rotation.
            case BED_FOOT -> Blocks.BLACK_BED.defaultBlockState()
                    .setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.FOOT);
            case BED_HEAD -> Blocks.BLACK_BED.defaultBlockState()
                    .setValue(BedBlock.FACING, Direction.SOUTH).setValue(BedBlock.PART, BedPart.HEAD);
            case CHEST -> Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH);
            case LANTERN -> Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true);
            case CAMPFIRE -> Blocks.CAMPFIRE.defaultBlockState();
            case BENCH -> Blocks.SPRUCE_LOG.defaultBlockState().setValue(RotatedPillarBlock.AXIS, Direction.Axis.Z);
            case TABLE -> Blocks.CRAFTING_TABLE.defaultBlockState();
            case BANNER -> Blocks.RED_BANNER.defaultBlockState().setValue(BannerBlock.ROTATION, 8);
        };
        // Block.rotate leaves states with no directional property unchanged.
        return state.rotate(rotation(quarter));
    }

    /** At least four fifths of the tent blocks are in place. */
    public static boolean tentUp(ServerLevel level, BlockPos center, int quarter) {
        // up * 5 >= all * 4 is the four-fifths test kept in integers. With 20 tent blocks, 16 must
        // stand. With no tent pieces it is true.
        int up = 0, all = 0;
        for (ShelterLayout.Piece piece : ShelterLayout.pieces()) {
            if (piece.kind() != ShelterLayout.Kind.TENT_RED && piece.kind() != ShelterLayout.Kind.TENT_BLACK) continue;
            all++;
            if (level.getBlockState(world(center, quarter, piece)).is(state(piece.kind(), quarter).getBlock())) up++;
        }
        return up * 5 >= all * 4;
    }

    /** Nothing left to do here. */
    public static boolean complete(ServerLevel level, BlockPos center, int quarter) {
        // Uses day 0, so pieces whose layout day is later do not keep a camp from counting as
        // complete. A null job list means the site has become unbuildable, which also counts as
        // not complete.
        List<Job> jobs = jobs(level, center, quarter, center);
        return jobs != null && jobs.isEmpty();
    }

    /** Whether {@code pos} is a layout piece that already stands as it should. */
    public static boolean isBuiltPiece(ServerLevel level, BlockPos center, int quarter, BlockPos pos) {
        // The first layout piece at pos decides the answer. Only the block is compared, not its
        // rotation.
        for (ShelterLayout.Piece piece : ShelterLayout.pieces())
            if (world(center, quarter, piece).equals(pos))
                return level.getBlockState(pos).is(state(piece.kind(), quarter).getBlock());
        return false;
    }

    /** Like {@link #isBuiltPiece}, but ground pieces don't count. */
    public static boolean isShelterPiece(ServerLevel level, BlockPos center, int quarter, BlockPos pos) {
        for (ShelterLayout.Piece piece : ShelterLayout.pieces()) {
            if (!world(center, quarter, piece).equals(pos)) continue;
            // Ground pieces such as coarse dirt and path are not shelter, so they answer false
            // even when placed.
            if (piece.kind().ground()) return false;
            return level.getBlockState(pos).is(state(piece.kind(), quarter).getBlock());
        }
        return false;
    }

    /** Whole days since Todd set up here — what the layout's piece days are measured against. */
    public static long days(Todd todd) {
        // Divides the absolute day time by 24000 ticks per day and measures from campDay. A clock
        // set back before campDay gives 0, not a negative count.
        return Math.max(0, todd.level().getDayTime() / 24000L - todd.campDay);
    }

    /** Is the lantern hung in its place? */
    public static boolean lanternUp(ServerLevel level, BlockPos center, int quarter) {
        // Only the block is checked, so any lantern at that spot counts, hanging or not.
        BlockPos at = pieceAt(center, quarter, ShelterLayout.Kind.LANTERN);
        return at != null && level.getBlockState(at).is(Blocks.LANTERN);
    }

    /** The lantern's piece in the layout. */
    public static ShelterLayout.Piece lanternPiece() {
        for (ShelterLayout.Piece piece : ShelterLayout.pieces())
            if (piece.kind() == ShelterLayout.Kind.LANTERN) return piece;
        // Thrown only when the layout has no LANTERN piece.
        throw new IllegalStateException();
    }

    /** Place a ground piece or a fixture. Returns whether it was placed. */
    public static boolean place(ServerLevel level, Todd todd, BlockPos center, int quarter, ShelterLayout.Piece piece) {
        BlockPos at = world(center, quarter, piece);
        BlockState current = level.getBlockState(at);
        BlockState state = state(piece.kind(), quarter);

        // Ground pieces replace the existing surface block instead of filling air. Air, or a block
        // that is not natural, stops them, so a player's build is never overwritten.
        if (piece.kind().ground()) {
            if (current.isAir() || !natural(level, at, current)) return false;
            level.setBlock(at, state, 3);
            level.playSound(null, at, SoundEvents.SHOVEL_FLATTEN, SoundSource.BLOCKS, 1f, 1f);
            todd.playAction(Todd.Action.MINE);
            return true;
        }
        // Fixtures go only into replaceable space that no entity blocks. Otherwise the piece is
        // skipped and false is returned.
        if (!current.canBeReplaced() || !free(level, at, state)) return false;

        // Connect a fence post to its neighbours the way placing it by hand would.
        if (piece.kind() == ShelterLayout.Kind.POLE) state = Block.updateFromNeighbourShapes(state, level, at);
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(at, state, 3);
        level.playSound(null, at, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 0.9f);
        todd.playAction(Todd.Action.PLACE);
        if (piece.kind() == ShelterLayout.Kind.BED_FOOT) {
            // A bed is two blocks; set the head along with the foot.
            for (ShelterLayout.Piece head : ShelterLayout.pieces())
                if (head.kind() == ShelterLayout.Kind.BED_HEAD)
                    level.setBlock(world(center, quarter, head),
                            state(head.kind(), quarter), 3);
        } else if (piece.kind() == ShelterLayout.Kind.BANNER) {
            blackTrim(level, at);
        }
        return true;
    }

    /** The item a piece stands for; ground pieces give a shovel. */
    public static ItemStack item(ShelterLayout.Kind kind) {
        // Ground pieces are made by working the surface, so they stand for a shovel, not a block
        // item.
        if (kind.ground()) return new ItemStack(Items.IRON_SHOVEL);
        // Quarter 0 is enough here because only the block, not its rotation, decides the item.
        return new ItemStack(state(kind, 0).getBlock().asItem());
    }

    /** Gives the banner a black border and a black centre stripe. */
    private static void blackTrim(ServerLevel level, BlockPos at) {
        // Returns quietly when the block at the spot is not a banner, such as when placement did
        // not take.
        if (!(level.getBlockEntity(at) instanceof net.minecraft.world.level.block.entity.BannerBlockEntity banner)) return;
        net.minecraft.core.Registry<net.minecraft.world.level.block.entity.BannerPattern> patterns =
                level.registryAccess().registryOrThrow(
                        net.minecraft.core.registries.Registries.BANNER_PATTERN);
        net.minecraft.world.level.block.entity.BannerPatternLayers layers =
                new net.minecraft.world.level.block.entity.BannerPatternLayers.Builder()
                        .add(patterns.getHolderOrThrow(
                                net.minecraft.world.level.block.entity.BannerPatterns.BORDER), DyeColor.BLACK)
                        .add(patterns.getHolderOrThrow(
                                net.minecraft.world.level.block.entity.BannerPatterns.STRIPE_CENTER), DyeColor.BLACK)
                        .build();
        // The component map is built with only the pattern layers in it, and applying it takes
        // them into the banner's patterns.
        banner.applyComponents(net.minecraft.core.component.DataComponentMap.builder()
                .set(net.minecraft.core.component.DataComponents.BANNER_PATTERNS, layers).build(),
                net.minecraft.core.component.DataComponentPatch.EMPTY);
        banner.setChanged();
        // Sends the block again with unchanged states so clients pick up the new pattern data.
        level.sendBlockUpdated(at, level.getBlockState(at), level.getBlockState(at), 3);
    }

    @Nullable
    public static BlockPos pieceAt(BlockPos center, int quarter, ShelterLayout.Kind kind) {
        // Returns the first piece of the kind in layout order, or null when the layout has none.
        for (ShelterLayout.Piece piece : ShelterLayout.pieces())
            if (piece.kind() == kind) return world(center, quarter, piece);
        return null;
    }
}
