/*
 * Stand-in for Mojang's VertexConsumer: where geometry would go; nothing here writes vertices.
 */
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
