package threads.odin.ui2;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import threads.odin.R;

final class TextLambda implements Function2 {
    public final static TextLambda instance = new TextLambda();
    public final void invoke(Composer $composer, int $changed) {
        // Runs the body unless ($changed & 3) == 2 and skipping is allowed; for example, 3 runs
        // and 6 may skip.
        if (((($changed & 3) != 2) || !$composer.getSkipping())) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1518096390, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-16.<anonymous> (Activity.kt:440)");
            }

            // R.drawable.text_icon and its description are app resources, so both calls are given
            // flag 0.
            IconKt.a(PainterResources_androidKt.painterResource(R.drawable.text_icon, $composer, 0), StringResources_androidKt.stringResource(R.string.text_icon_description, $composer, 0), null, 0L, $composer, 0, 12);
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
