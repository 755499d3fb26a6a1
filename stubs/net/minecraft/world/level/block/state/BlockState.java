// Stand-in for Minecraft's BlockState: a block with its property values. States are shared per
// block and value set, so == works as in the game; the answers come from the block.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return tag.has(BuiltInRegistries.BLOCK.getKey(block)); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return p.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        return block.stateWith(values, p, value);
    }

    public boolean isAir() { return block.properties.air; }
    public boolean canBeReplaced() { return block.properties.replaceable; }
    public boolean hasBlockEntity() { return block instanceof EntityBlock; }
    public boolean requiresCorrectToolForDrops() { return block.properties.requiresTool; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties.destroyTime; }
    public int getLightEmission() { return block.properties.light.applyAsInt(this); }
    public SoundType getSoundType() { return block.properties.sound; }
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return getSoundType(); }
    /**
     * Taken from the block's properties, so every state of a block gives the same fluid, where the
     * game asks the block per state (a waterlogged state gives water).
     */
    public FluidState getFluidState() { return block.properties.fluid; }
    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) { return block.properties.flammable; }

    public BlockState rotate(Rotation rotation) { return block.rotate(this, rotation); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return block.getCollisionShape(this); }
    /**
     * The context is ignored; the game passes it to the block, which lets blocks such as
     * scaffolding and powder snow collide differently per entity.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext ctx) { return block.getCollisionShape(this); }

    /** Whether this is an opaque full cube. */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return block.properties.occludes && block.isFullCube(this); }

    /** Whether the face is a full square; here, whether the whole cube collides. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return block.isFullCube(this); }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.toString();
        Map<String, String> named = new TreeMap<>();
        values.forEach((p, v) -> named.put(p.getName(), v.toString().toLowerCase()));
        return block + named.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }
}
