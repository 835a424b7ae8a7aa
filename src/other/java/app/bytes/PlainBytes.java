/*
 * Counterpart of FlaggedBytes with the same kind and byte array, except that KindedValue receives
 * false instead of true.
 */
package app.bytes;

import util.ArrayUtil;
import base.KindedValue;

public final class PlainBytes extends KindedValue {

    public final byte[] data;

    public PlainBytes(final ByteKind kind, final byte[] data) {

        super(kind, false);

        this.data = ArrayUtil.copy(data);
    }
}
