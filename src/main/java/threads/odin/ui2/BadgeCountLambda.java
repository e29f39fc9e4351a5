package threads.odin.ui2;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import threads.odin.state.BadgeCounts;

final class BadgeCountLambda implements Function3 {
    public final static BadgeCountLambda instance = new BadgeCountLambda();
    public final void invoke(RowScope $this$Badge, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$Badge, "$this$Badge");
        // Skip rule: ($changed & 17) == 16 and composer skipping. So 16 may skip, while 17 always
        // runs.
        if ((($changed & 17) == 16) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1020115698, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-12.<anonymous> (Activity.kt:412)");
            }

            // Uses the second count rather than the primary one; it is read when the body runs,
            // and 12 is shown as "12".
            TextKt.b(String.valueOf(BadgeCounts.INSTANCE.getSecondCount()), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        }
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        this.invoke((RowScope) p1, (Composer) p2, ((Number) p3).intValue());
        return Unit.INSTANCE;
    }
}
