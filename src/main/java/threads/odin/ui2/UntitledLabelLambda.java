package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class UntitledLabelLambda implements Function2 {
    public final static UntitledLabelLambda instance = new UntitledLabelLambda();
    public final void invoke(Composer $composer, int $changed) {
        // ($changed & 3) == 2 together with composer skipping is the only way past the body; 0 or
        // 3 always run it.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2084517904, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-6.<anonymous> (Activity.kt:345)");
            }

            // android.R.string.untitled is a platform id, so stringResource gets flag 6.
            IconKt.b(C.b_2.a(z.b_2.b_3.a), StringResources_androidKt.stringResource(android.R.string.untitled, $composer, 6), null, 0L, $composer, 0, 12);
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
