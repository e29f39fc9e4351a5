package threads.odin.ui2;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

final class OkButtonLambda implements Function3 {
    public final static OkButtonLambda instance = new OkButtonLambda();
    public final void invoke(RowScope $this$Button, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$Button, "$this$Button");
        // Same skip rule as the cancel button: ($changed & 17) must equal 16. So 48 may skip,
        // while 1 always runs.
        if ((($changed & 17) == 16) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(931484751, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-2.<anonymous> (Activity.kt:202)");
            }

            // android.R.string.ok is a platform id, so stringResource gets flag 6.
            TextKt.b(StringResources_androidKt.stringResource(android.R.string.ok, $composer, 6), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }

    /**
     * Bridge for untyped callers: p1 must be a RowScope and p3 a Number, or the casts throw.
     */
    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        this.invoke((RowScope) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }
}
