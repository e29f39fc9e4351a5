package threads.odin.ui2;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class CountTextLambda implements Function2 {
    public final static CountTextLambda instance = new CountTextLambda();
    public final void invoke(Composer $composer, int $changed) {
        // The body runs whenever ($changed & 3) is not 2 or the composer refuses to skip. For
        // example, 3 runs and 2 may skip.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(36213807, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-7.<anonymous> (Activity.kt:355)");
            }

            // App string id, so 0 is passed; the text is resolved again on every run.
            TextKt.b(StringResources_androidKt.stringResource(R.string.count_text, $composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        } else {
            $composer.skipToGroupEnd();
        }
    }

    /**
     * p2 must be a Number, or the cast throws.
     */
    @Override
    public Object invoke(Object p1, Object p2) {
        this.invoke((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
