package threads.odin.ui2;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class LabelTextLambda implements Function2 {
    public final static LabelTextLambda instance = new LabelTextLambda();
    public final void invoke(Composer $composer, int $changed) {
        // The body runs unless ($changed & 3) == 2 and skipping is allowed, so $changed 2 may skip
        // and 1 always runs.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1873785574, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-8.<anonymous> (Activity.kt:378)");
            }

            // Key R.string.label_text is an app id, so stringResource is given 0.
            TextKt.b(StringResources_androidKt.stringResource(R.string.label_text, $composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        } else {
            $composer.skipToGroupEnd();
        }
    }

    /**
     * Bridge for untyped callers; returns Unit.INSTANCE because Function2 has to return a value.
     */
    @Override
    public Object invoke(Object p1, Object p2) {
        this.invoke((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
