package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class SecondIconLambda implements Function2 {
    public final static SecondIconLambda instance = new SecondIconLambda();
    public final void invoke(Composer $composer, int $changed) {
        // Runs unless ($changed & 3) is 2 and the composer skips; for example, 2 may skip and 3
        // always runs.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1239309436, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-14.<anonymous> (Activity.kt:418)");
            }

            // Both the drawable and the description are app ids, so each resource call is given 0.
            IconKt.a(PainterResources_androidKt.painterResource(R.drawable.second_icon, $composer, 0), StringResources_androidKt.stringResource(R.string.second_icon_description, $composer, 0), null, 0L, $composer, 0, 12);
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
