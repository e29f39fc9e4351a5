package threads.odin.ui2;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

final class SwipeDismissLambda implements Function3 {
    public final static SwipeDismissLambda instance = new SwipeDismissLambda();
    public final void invoke(RowScope $this$SwipeToDismissBox, Composer $composer, int $changed) {
        // A null receiver throws here, before any composer work begins.
        Intrinsics.checkNotNullParameter($this$SwipeToDismissBox, "$this$SwipeToDismissBox");
        // When ($changed & 17) is 16 and skipping is allowed, the whole node is left as it is.
        if ((($changed & 17) == 16) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                // Same key as the swipeDismissLambda registration; change both together.
                ComposerKt.traceEventStart(-1895022964, $changed, -1, "threads.odin.ui.ComposableSingletons$ActivityKt.lambda-3.<anonymous> (Activity.kt:236)");
            }

            Modifier.Companion modifier = Modifier.Companion;
            Modifier background = BackgroundKt.b(SizeKt.f(modifier, 0.0F, 1, null), MaterialTheme.INSTANCE.a($composer, MaterialTheme.$stable).i(), null, 2, null);
            // Inlined Box layout: emits a layout node holding the icon
            MeasurePolicy measurePolicy = BoxKt.h(Alignment.Companion.f(), false);
            int compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash($composer, 0);
            CompositionLocalMap compositionLocalMap = $composer.getCurrentCompositionLocalMap();
            Modifier composedModifier = ComposedModifierKt.e($composer, background);
            ComposeUiNode.Companion companion = ComposeUiNode.Companion;
            Function0 factory = companion.getConstructor();
            // The applier is checked before startReusableNode, because a node can't be emitted
            // without one.
            if ($composer.getApplier() == null) {
                ComposablesKt.invalidApplier();
            }

            // Must be paired with endNode below; the child is emitted between the two calls.
            $composer.startReusableNode();
            // A fresh node is built from the factory only while inserting; otherwise the existing
            // node is reused.
            if ($composer.getInserting()) {
                $composer.createNode(factory);
            } else {
                $composer.useNode();
            }

            Composer updater = Updater.a($composer);
            Updater.b(updater, measurePolicy, companion.getSetMeasurePolicy());
            Updater.b(updater, compositionLocalMap, companion.getSetResolvedCompositionLocals());
            Function2 setCompositeKeyHash = companion.getSetCompositeKeyHash();
            // The hash is written on insert, and otherwise only when it differs from the
            // remembered one. For example, a remembered 42 followed by another 42 writes nothing.
            if (updater.getInserting() || !Intrinsics.areEqual(updater.rememberedValue(), compositeKeyHash)) {
                updater.updateRememberedValue(compositeKeyHash);
                updater.apply(compositeKeyHash, setCompositeKeyHash);
            }

            Updater.b(updater, composedModifier, companion.getSetModifier());
            BoxScopeInstance boxScope = BoxScopeInstance.INSTANCE;
            IconKt.b(B.b_2.a(z.b_2.a_2.a), StringResources_androidKt.stringResource(android.R.string.untitled, $composer, 6), E.Q_2.b(modifier), 0L, $composer, 384, 8);
            // Closes the node from startReusableNode on both the insert path and the reuse path.
            $composer.endNode();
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
