package threads.odin.ui2;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.material3.BadgeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

final class BadgedBoxLabelLambda implements Function3 {
    public final static BadgedBoxLabelLambda instance = new BadgedBoxLabelLambda();
    public final void invoke(BoxScope $this$BadgedBox, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$BadgedBox, "$this$BadgedBox");
        // A null scope throws; 16 in the masked bits plus composer skipping leaves this group
        // unchanged.
        if ((($changed & 17) == 16) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-899976927, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-13.<anonymous> (Activity.kt:411)");
            }

            // Uses the shared getBadgeCountLambda instance, which shows the second count rather
            // than the primary one.
            BadgeKt.a(null, 0L, 0L, ActivityComposables.instance.getBadgeCountLambda(), $composer, 3072, 7);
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
