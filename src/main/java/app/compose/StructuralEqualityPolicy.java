/*
 * Counts two values as equivalent exactly when they are equal by equals, with null matching only
 * null. toString returns the policy's name.
 */
package app.compose;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stateless, with one shared INSTANCE; equivalent defers entirely to Intrinsics.areEqual.
 */
final class StructuralEqualityPolicy implements EqualityPolicy {
    public static final StructuralEqualityPolicy INSTANCE = new StructuralEqualityPolicy();

    private StructuralEqualityPolicy() {
    }

    @Override
    public boolean equivalent(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

    public String toString() {
        return "StructuralEqualityPolicy";
    }
}
