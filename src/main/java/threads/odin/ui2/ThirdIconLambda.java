package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class ThirdIconLambda implements Function2 {
    public final static ThirdIconLambda instance = new ThirdIconLambda();
    public final void invoke(Composer $composer, int $changed) {
        // ($changed & 3) == 2 together with composer skipping is the only case that skips; 1
        // always runs.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1390445249, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-15.<anonymous> (Activity.kt:426)");
            }

            // The description comes from app id R.string.third_icon_description, so it gets flag
            // 0.
            IconKt.b(C.c_2.a(z.b_2.b_3.a), StringResources_androidKt.stringResource(R.string.third_icon_description, $composer, 0), null, 0L, $composer, 0, 12);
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
