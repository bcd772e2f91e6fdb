/*
 * Turns a resource into a byte-array resource, or returns it unchanged when mode is 0, as
 * PASS_THROUGH does. Other modes read the ByteBuffer held inside the resource's payload and
 * produce a byte[] from it.
 */
package app.animation.shape;

import app.options.ModifyOptions;

import app.resource.Resource;

import app.bytes.ByteArrayResource;

import app.data.ByteRange;

import app.payload.BufferHolder;
import app.payload.ResourcePayload;

import app.util.ByteBufferHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public final class ShapeModifierImpl implements ShapeModifier {
    public static final ShapeModifierImpl PASS_THROUGH = new ShapeModifierImpl(0);

    public final int mode;

    public ShapeModifierImpl(int i) {
        this.mode = i;
    }

    @Override
    public final Resource modify(Resource resource, ModifyOptions modifyOptions) {
        switch (this.mode) {
            case 0:
                return resource;

            default:
                // Takes a read-only view, so writes through it are rejected.
                ByteBuffer byteBuffer = ((BufferHolder) ((ResourcePayload) resource.get()).wrapper.holder).data.buffer
                        .asReadOnlyBuffer();
                AtomicReference bufferRef = ByteBufferHelper.bufferRef;
                ByteRange byteRange;
                if (!byteBuffer.isReadOnly() && byteBuffer.hasArray()) {
                    byte[] array = byteBuffer.array();
                    int arrayOffset = byteBuffer.arrayOffset();
                    int limit = byteBuffer.limit();
                    byteRange = new ByteRange();
                    byteRange.array = array;
                    byteRange.offset = arrayOffset;
                    byteRange.limit = limit;
                } else {
                    byteRange = null;
                }
                byte[] bytes;
                // The backing array is used as is only when it starts at offset 0 and its limit
                // equals its full length; otherwise the bytes are copied.
                if (byteRange != null && byteRange.offset == 0 && byteRange.limit == ((byte[]) byteRange.array).length) {
                    bytes = byteBuffer.array();
                } else {
                    ByteBuffer readOnlyBuffer = byteBuffer.asReadOnlyBuffer();
                    byte[] journal = new byte[readOnlyBuffer.limit()];
                    ((Buffer) readOnlyBuffer).position(0);
                    readOnlyBuffer.get(journal);
                    bytes = journal;
                }
                return new ByteArrayResource(bytes);
        }
    }
}
