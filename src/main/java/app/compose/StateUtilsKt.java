package app.compose;

import kotlin.jvm.internal.Intrinsics;

public abstract class StateUtilsKt {
    public static final void assignIfChanged(NodeComposer receiver, Object value, kotlin.jvm.functions.Function2 block) {
        // While inserting, the block always runs. Otherwise it runs only when Intrinsics.areEqual rejects the
        // remembered value, and the new value is remembered before apply.
        if (receiver.isInserting() || !Intrinsics.areEqual(receiver.getRememberedValue(), value)) {
            receiver.updateRememberedValue(value);
            receiver.apply(value, block);
        }
    }

    public static NodeComposer asMutable(NodeComposer composer) {
        return composer;
    }
}
