/*
 * Either returns the incoming Resource as it is or builds a new BytesResource holding a copy of its bytes,
 * depending on the type fixed at construction. IDENTITY is a shared instance with type 0, the
 * pass-through case.
 */
package app.transform;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public final class BufferCopier implements ResourceTranscoder {

    public static final BufferCopier IDENTITY = new BufferCopier(0);

    public final int type;

    public BufferCopier(int type) {
        this.type = type;
    }

    @Override
    public Resource transcode(Resource buffer, Options options) {
        // Type 0 returns the same object; every other type value takes the copy path.
        switch (type) {
            case 0:
                return buffer;
            default:
                {
                    ByteBuffer byteBuffer = ((GifDrawable) buffer.get()).getBuffer().asReadOnlyBuffer();
                    // A read-only view never exposes its array, so ByteBufferUtil copies bytes 0 up to
                    // the limit whatever the position was; an empty buffer gives a zero-length array.
                    byte[] bytes = ByteBufferUtil.toBytes(byteBuffer);
                    return new BytesResource(bytes);
                }
        }
    }
}
