/*
 * Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type.
 * BufferSource keeps one (drawing nothing) per type used in the frame.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexConsumer> buffers = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new VertexConsumer() {});
        }

        /** Ends the frame's batches; with nothing drawn, the buffers are just dropped. */
        public void endBatch() {
            buffers.clear();
        }
    }
}
