/*
 * Contract for one step that turns a Resource buffer into another Resource, given Options options:
 * Glide's ResourceTranscoder.
 */
package app.transform;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public interface BufferTransform extends ResourceTranscoder {
    Resource transcode(Resource buffer, Options options);
}
