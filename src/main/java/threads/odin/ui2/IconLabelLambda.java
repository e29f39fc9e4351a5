package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class IconLabelLambda implements Function2 {
    public final static IconLabelLambda instance = new IconLabelLambda();
    public final void invoke(Composer $composer, int $changed) {
        // The skip rule is ($changed & 3) == 2 plus composer skipping. So 6 may skip, while 1
        // always runs.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(530238759, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-5.<anonymous> (Activity.kt:337)");
            }

            // The label is looked up from R.string.icon_label on every run of the body, with flag
            // 0 as an app id.
            IconKt.b(B.c_2.a(z.b_2.a.a()), StringResources_androidKt.stringResource(R.string.icon_label, $composer, 0), null, 0L, $composer, 0, 12);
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
