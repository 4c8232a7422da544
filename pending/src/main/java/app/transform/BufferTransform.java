/*
 * Contract for one step that turns a B_2 buffer into another B_2, given i options.
 */
package app.transform;

import G1.i;

import I1.B_2;

public interface BufferTransform {
    B_2 transform(B_2 buffer, i options);
}
