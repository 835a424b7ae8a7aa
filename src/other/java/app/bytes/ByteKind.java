/*
 * Defines twelve ByteKind constants used to tag byte arrays in FlaggedBytes and PlainBytes. A
 * ByteKind has no fields, so two kinds can only be told apart by reference identity.
 */
package app.bytes;

public final class ByteKind {

    public static final ByteKind KIND_A; public static final ByteKind KIND_B;
    public static final ByteKind KIND_C; public static final ByteKind KIND_D;
    public static final ByteKind KIND_E; public static final ByteKind KIND_F;
    public static final ByteKind KIND_G; public static final ByteKind KIND_H;
    public static final ByteKind KIND_I; public static final ByteKind KIND_J;
    public static final ByteKind KIND_K; public static final ByteKind KIND_L;


    static {
        // Each constant gets its own new instance, so any two distinct constants compare unequal
        // under == and under the inherited Object equals.
        KIND_A = new ByteKind();
        KIND_B = new ByteKind();
        KIND_C = new ByteKind();
        KIND_D = new ByteKind();
        KIND_E = new ByteKind();
        KIND_F = new ByteKind();
        KIND_G = new ByteKind();
        KIND_H = new ByteKind();
        KIND_I = new ByteKind();
        KIND_J = new ByteKind();
        KIND_K = new ByteKind();
        KIND_L = new ByteKind();
    }
}
