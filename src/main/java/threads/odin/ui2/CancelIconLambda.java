package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class CancelIconLambda implements Function2 {
    public final static CancelIconLambda instance = new CancelIconLambda();
    public final void invoke(Composer $composer, int $changed) {
        // The skip test is ($changed & 3) == 2 plus composer skipping; 0 always runs the body.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-426856652, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-17.<anonymous> (Activity.kt:682)");
            }

            // android.R.string.cancel is a platform id, so stringResource gets 6.
            IconKt.b(B.a_2.a(z.b_2.a.a()), StringResources_androidKt.stringResource(android.R.string.cancel, $composer, 6), null, 0L, $composer, 0, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        } else {
            $composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        this.invoke((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
