package threads.odin.ui2;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

final class CancelButtonLambda implements Function3 {
    public final static CancelButtonLambda instance = new CancelButtonLambda();
    public final void invoke(RowScope $this$Button, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
        // Skips only when bit 0 of $changed is clear, bit 4 is set and the composer allows it. For
        // example, 16 may skip, while 17 or 1 always runs.
        if ((($changed & 17) == 16) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(931571608, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-1.<anonymous> (Activity.kt:192)");
            }

            // Flag 6 marks the platform id as constant for stringResource; ids from the app's R
            // pass 0.
            TextKt.b(StringResources_androidKt.stringResource(android.R.string.cancel, $composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        this.invoke((RowScope) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }
}
