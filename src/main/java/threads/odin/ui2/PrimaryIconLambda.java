package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class PrimaryIconLambda implements Function2 {
    public final static PrimaryIconLambda instance = new PrimaryIconLambda();
    public final void invoke(Composer $composer, int $changed) {
        // The body runs unless ($changed & 3) is 2 and skipping is allowed; for example, 2 may
        // skip and 3 always runs.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                // Same key as the primaryIconLambda registration; change both together.
                ComposerKt.traceEventStart(1370363269, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-11.<anonymous> (Activity.kt:402)");
            }

            // R.drawable.primary_icon and its description are app ids, so each call is given 0.
            IconKt.a(PainterResources_androidKt.painterResource(R.drawable.primary_icon, $composer, 0), StringResources_androidKt.stringResource(R.string.primary_icon_description, $composer, 0), null, 0L, $composer, 0, 12);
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
