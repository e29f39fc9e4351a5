package app.compose;

import kotlin.jvm.internal.Intrinsics;

public abstract class StateUtilsKt {
    public static final void assignIfChanged(NodeComposer composer, Object value, kotlin.jvm.functions.Function2 block) {
        // While inserting, the block always runs. Otherwise it runs only when Intrinsics.areEqual rejects the
        // remembered value, and the new value is remembered before apply.
        if (composer.isInserting() || !Intrinsics.areEqual(composer.getRememberedValue(), value)) {
            composer.updateRememberedValue(value);
            composer.apply(value, block);
        }
    }

    public static NodeComposer asMutable(NodeComposer composer) {
        return composer;
    }
}
