package threads.odin.ui2;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.material3.BadgeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

final class BadgedBoxLambda implements Function3 {
    public final static BadgedBoxLambda instance = new BadgedBoxLambda();
    public final void invoke(BoxScope $this$BadgedBox, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$BadgedBox, "$this$BadgedBox");
        // A null scope throws first; the skip test is then ($changed & 17) == 16 plus composer
        // skipping.
        if ((($changed & 17) == 16) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // Same key as the badgedBoxLambda registration; change both together.
                ComposerKt.traceEventStart(-415101078, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-10.<anonymous> (Activity.kt:395)");
            }

            // Fetches the shared lambda from ActivityComposables, so each run hands over the same
            // instance.
            BadgeKt.a(null, 0L, 0L, ActivityComposables.instance.getBadgeCountTextLambda(), $composer, 3072, 7);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        this.invoke((BoxScope) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }
}
