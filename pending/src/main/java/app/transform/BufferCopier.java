/*
 * Either returns the incoming B_2 as it is or builds a new P1.A_2 holding a copy of its bytes,
 * depending on the type fixed at construction. IDENTITY is a shared instance with type 0, the
 * pass-through case.
 */
package app.transform;

import F3.A_2;

import G1.i;

import I1.B_2;

import T1.f_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public final class BufferCopier implements BufferTransform {

    public static final BufferCopier IDENTITY = new BufferCopier(0);

    public final int type;

    public BufferCopier(int type) {
        this.type = type;
    }

    @Override
    public B_2 transform(B_2 buffer, i options) {
        // Type 0 returns the same object; every other type value takes the copy path.
        switch (type) {
            case 0:
                return buffer;
            default:
                {
                    ByteBuffer byteBuffer = ((f_2) ((T1.b_2) buffer.get()).i.b).a.d.asReadOnlyBuffer();
                    AtomicReference bufferRef = c2.b_2.a;
                    A_2 backingArray;
                    if (!byteBuffer.isReadOnly() && byteBuffer.hasArray()) {
                        backingArray = new A_2(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.limit());
                    } else {
                        backingArray = null;
                    }
                    // Pakai larik asli bila buffer mencakup seluruh larik, selain itu salin isinya
                    byte[] bytes;
                    if (backingArray != null && backingArray.i == 0 && backingArray.j == ((byte[]) backingArray.k).length) {
                        bytes = byteBuffer.array();
                    } else {
                        // The bytes are read through a second read-only view, so rewinding it to 0
                        // leaves the source buffer's position unchanged. The cast to Buffer keeps
                        // the position call bound to the method every Java version has.
                        ByteBuffer copy = byteBuffer.asReadOnlyBuffer();
                        // The array is sized to limit, so bytes 0 up to the limit are copied
                        // whatever the position was; an empty buffer gives a zero-length array.
                        bytes = new byte[copy.limit()];
                        ((Buffer) copy).position(0);
                        copy.get(bytes);
                    }
                    return new P1.A_2(bytes);
                }
        }
    }
}
