package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class PrimaryLabelLambda implements Function2 {
    public final static PrimaryLabelLambda instance = new PrimaryLabelLambda();
    public final void invoke(Composer $composer, int $changed) {
        // The body runs unless bit 0 is clear, bit 1 is set and the composer can skip. So $changed
        // 2 may skip, while 3 always runs.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1967451176, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-4.<anonymous> (Activity.kt:304)");
            }

            // R.string.primary_label is an app id, so stringResource gets 0 rather than the 6 used
            // for platform ids.
            IconKt.b(C.a_2.a(z.b_2.b_3.a), StringResources_androidKt.stringResource(R.string.primary_label, $composer, 0), null, 0L, $composer, 0, 12);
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
