// Stand-in for Minecraft's Block: a kind of block, its state values, tags and the plain answers
// (shape, hardness, sound, light) its BlockStates give.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block implements ItemLike {
    public final Properties properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    /** {@code defaults} lists each property this block carries, then its default value. */
    public Block(Properties properties, Object... defaults) {
        this.properties = properties;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (int i = 0; i < defaults.length; i += 2) values.put((Property<?>) defaults[i], (Comparable<?>) defaults[i + 1]);
        defaultState = stateWith(values, null, null);
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /** The shared state with p set to v (or with values as they are when p is null). */
    public BlockState stateWith(Map<Property<?>, Comparable<?>> values, @Nullable Property<?> p, @Nullable Comparable<?> v) {
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        if (p != null) next.put(p, v);
        return states.computeIfAbsent(Map.copyOf(next), m -> new BlockState(this, java.util.Collections.unmodifiableMap(next)));
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return properties.hasCollision ? properties.shape : Shapes.empty();
    }

    public boolean isFullCube(BlockState state) {
        return getCollisionShape(state) == Shapes.block();
    }

    /** Turns facings, log axes and 16-step rotations; states without them stay as they are. */
    public BlockState rotate(BlockState state, Rotation rotation) {
        BlockState out = state;
        for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) {
            Object v = e.getValue();
            if (e.getKey() instanceof DirectionProperty dp) out = out.setValue(dp, rotation.rotate((Direction) v));
            else if (e.getKey() == BlockStateProperties.AXIS && v != Direction.Axis.Y
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90))
                out = out.setValue(BlockStateProperties.AXIS, v == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
            else if (e.getKey() == BlockStateProperties.ROTATION_16)
                out = out.setValue(BlockStateProperties.ROTATION_16, rotation.rotate((Integer) v, 16));
        }
        return out;
    }

    /** How this block's state follows a changed neighbour (fences connect). */
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        return state;
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        for (Direction d : Direction.values())
            state = state.getBlock().updateShape(state, d, level.getBlockState(pos.relative(d)), level, pos, pos.relative(d));
        return state;
    }

    /** What breaking the block gives, when the tool is right for it: as the game, cobblestone from stone, the raw ore, dirt from a grass block, else the block's own item. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be,
                                           @Nullable Entity breaker, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        Item item = state.is(Blocks.STONE) ? Items.COBBLESTONE : state.is(Blocks.COAL_ORE) ? Items.COAL
                : state.is(Blocks.IRON_ORE) ? Items.RAW_IRON : state.is(Blocks.GRASS_BLOCK) ? Items.DIRT : state.getBlock().asItem();
        boolean ok = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        if (ok && item != Items.AIR) out.add(new ItemStack(item));
        return out;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() { return "block." + BuiltInRegistries.BLOCK.getKey(this).toString().replace(':', '.'); }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }

    /** The behaviour settings a block is made with (BlockBehaviour.Properties in the game). */
    public static class Properties {
        public float destroyTime;
        public boolean hasCollision = true, replaceable, requiresTool, air, occludes = true, flammable;
        public SoundType sound = SoundType.STONE;
        public ToIntFunction<BlockState> light = s -> 0;
        public VoxelShape shape = Shapes.block();
        public FluidState fluid = Fluids.EMPTY.defaultFluidState();

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }
        public Properties sound(SoundType sound) { this.sound = sound; return this; }
        public Properties noCollission() { hasCollision = false; occludes = false; return this; }
        public Properties noOcclusion() { occludes = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties requiresCorrectToolForDrops() { requiresTool = true; return this; }
        /** Fire catches on it (the game's table of burning blocks in FireBlock). */
        public Properties flammable() { flammable = true; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> light) { this.light = light; return this; }
        public Properties air() { air = true; replaceable = true; return noCollission(); }
        public Properties liquid(FluidState fluid) { this.fluid = fluid; replaceable = true; return noCollission(); }
        /** The collision shape, in sixteenths of a block. */
        public Properties shape(double x1, double y1, double z1, double x2, double y2, double z2) {
            shape = box(x1, y1, z1, x2, y2, z2);
            occludes = false;
            return this;
        }
    }
}
