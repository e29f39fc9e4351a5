package app.compose;

/**
 * Stateless, with one shared INSTANCE; equivalent defers entirely to p_2.b.
 */
final class StructuralEqualityPolicy implements EqualityPolicy {
    public static final StructuralEqualityPolicy INSTANCE = new StructuralEqualityPolicy();

    private StructuralEqualityPolicy() {
    }

    @Override
    public boolean equivalent(Object a, Object b) {
        return g2.p_2.b(a, b);
    }

    public String toString() {
        return "StructuralEqualityPolicy";
    }
}
