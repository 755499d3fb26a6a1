/*
 * Stand-in for Mojang's AbstractUniform: a shader uniform that keeps the value set on it.
 */
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    private float value;

    public void set(float value) {
        this.value = value;
    }
}
