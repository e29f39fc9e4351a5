package threads.odin.ui2;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import threads.odin.state.BadgeCounts;

final class BadgeCountTextLambda implements Function3 {
    public final static BadgeCountTextLambda instance = new BadgeCountTextLambda();
    public final void invoke(RowScope $this$Badge, Composer $composer, int $changed) {
        Intrinsics.checkNotNullParameter($this$Badge, "$this$Badge");
        // Skips only for ($changed & 17) == 16 with composer skipping on. Then the text from the
        // last run stays as it is.
        if ((($changed & 17) == 16) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-442041705, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-9.<anonymous> (Activity.kt:396)");
            }

            // The count is read only when the body runs and is shown in decimal, so a primary
            // count of 5 becomes "5".
            TextKt.b(String.valueOf(BadgeCounts.INSTANCE.getPrimaryCount()), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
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
