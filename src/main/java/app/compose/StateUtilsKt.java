package app.compose;

import g2.p_2;

public abstract class StateUtilsKt {
    public static final void assignIfChanged(NodeComposer receiver, Object value, f2.p_2 block) {
        // While inserting, the block always runs. Otherwise it runs only when p_2.b rejects the
        // remembered value, and the new value is remembered before apply.
        if (receiver.isInserting() || !p_2.b(receiver.getRememberedValue(), value)) {
            receiver.updateRememberedValue(value);
            receiver.apply(value, block);
        }
    }

    public static NodeComposer asMutable(NodeComposer composer) {
        return composer;
    }
}
