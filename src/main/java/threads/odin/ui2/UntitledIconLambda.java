package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class UntitledIconLambda implements Function2 {
    public final static UntitledIconLambda instance = new UntitledIconLambda();
    public final void invoke(Composer $composer, int $changed) {
        // Only ($changed & 3) == 2 with composer skipping bypasses the body; 1 or 3 always run it.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1883300869, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-18.<anonymous> (Activity.kt:826)");
            }

            // Same platform untitled string as UntitledLabelLambda, with flag 6.
            IconKt.b(A.a_2.a(z.a_2.a), StringResources_androidKt.stringResource(android.R.string.untitled, $composer, 6), null, 0L, $composer, 0, 12);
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
