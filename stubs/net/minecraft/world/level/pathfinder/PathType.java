// Stand-in for Minecraft's PathType: what kind of cell a path node is, with its default cost (-1: never).
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED(-1), OPEN(0), WALKABLE(0), WALKABLE_DOOR(0), TRAPDOOR(0), FENCE(-1), LAVA(-1), WATER(8), WATER_BORDER(8),
    DANGER_FIRE(8), DAMAGE_FIRE(16), DOOR_OPEN(0), DOOR_WOOD_CLOSED(-1),
    DOOR_IRON_CLOSED(-1), LEAVES(-1);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() { return malus; }
}
