/* Stand-in for Minecraft's MultiBufferSource (host, not the real game): one in-memory builder per render type, "drawn" on endBatch. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    class BufferSource implements MultiBufferSource {
        private final ByteBufferBuilder buffer;
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        protected BufferSource(ByteBufferBuilder buffer) {
            this.buffer = buffer;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> new BufferBuilder(buffer, t.mode(), t.format()));
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = open.remove(type);
            MeshData mesh = builder == null ? null : builder.build();
            if (mesh != null) {
                BufferUploader.drawWithShader(mesh);
            }
        }
    }
}
