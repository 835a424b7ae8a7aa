/*
 * Holds a byte array under a ByteKind, passing true to the KindedValue constructor where
 * PlainBytes passes false.
 */
package app.bytes;

import util.ArrayUtil;
import base.KindedValue;

public final class FlaggedBytes extends KindedValue {

    public final byte[] data;

    public FlaggedBytes(final ByteKind kind, final byte[] data) {

        super(kind, true);

        this.data = ArrayUtil.copy(data);
    }
}
