/*
 * Stand-in for GeckoLib's GeoBone: a named bone of a baked model, with its pivot (pixels),
 * rotation (radians) and children.
 */
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;

    /**
     * The parent argument is ignored here, while GeckoLib's GeoBone keeps it for getParent;
     * children are linked only by adding them to getChildBones.
     */
    public GeoBone(@Nullable GeoBone parent, String name, float pivotX, float pivotY, float pivotZ) {
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    public String getName() { return name; }

    public List<GeoBone> getChildBones() { return children; }

    public float getPivotX() { return pivotX; }

    public float getPivotY() { return pivotY; }

    public float getPivotZ() { return pivotZ; }

    public float getRotX() { return rotX; }

    public float getRotY() { return rotY; }

    public float getRotZ() { return rotZ; }

    public void setRotX(float r) { rotX = r; }

    public void setRotY(float r) { rotY = r; }

    public void setRotZ(float r) { rotZ = r; }
}
