package threads.odin.ui2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

// Holds the activity's composable lambdas as shared singleton instances.
public final class ActivityComposables {

    /**
     * Created before the lambda fields below; the constructor reads none of them, so this ordering
     * costs nothing.
     */
    public final static ActivityComposables instance = new ActivityComposables();

    /**
     * Each key must be unique in this class and equal to the key the wrapped class passes to
     * traceEventStart, e.g. 931571608 in CancelButtonLambda.
     */
    private static Function3 cancelButtonLambda = ComposableLambdaKt.composableLambdaInstance(931571608,
            false,  CancelButtonLambda.instance);
    /**
     * Every entry passes false because each wraps a stateless singleton, so none of them needs
     * change tracking.
     */
    private static Function3 okButtonLambda = ComposableLambdaKt.composableLambdaInstance(931484751,
            false,  OkButtonLambda.instance);
    private static Function3 swipeDismissLambda = ComposableLambdaKt.composableLambdaInstance(-1895022964,
            false,  SwipeDismissLambda.instance);
    /**
     * Function2 entries take (Composer, int); Function3 entries also take a scope receiver first.
     */
    private static Function2 primaryLabelLambda = ComposableLambdaKt.composableLambdaInstance(-1967451176,
            false,  PrimaryLabelLambda.instance);
    private static Function2 iconLabelLambda = ComposableLambdaKt.composableLambdaInstance(530238759,
            false,  IconLabelLambda.instance);
    private static Function2 untitledLabelLambda = ComposableLambdaKt.composableLambdaInstance(2084517904,
            false,  UntitledLabelLambda.instance);
    private static Function2 countTextLambda = ComposableLambdaKt.composableLambdaInstance(36213807,
            false,  CountTextLambda.instance);
    private static Function2 labelTextLambda = ComposableLambdaKt.composableLambdaInstance(1873785574,
            false,  LabelTextLambda.instance);
    /**
     * BadgedBoxLambda reads this through getBadgeCountTextLambda each time its body runs.
     */
    private static Function3 badgeCountTextLambda = ComposableLambdaKt.composableLambdaInstance(-442041705,
            false,  BadgeCountTextLambda.instance);
    private static Function3 badgedBoxLambda = ComposableLambdaKt.composableLambdaInstance(-415101078,
            false,  BadgedBoxLambda.instance);
    private static Function2 primaryIconLambda = ComposableLambdaKt.composableLambdaInstance(1370363269,
            false,  PrimaryIconLambda.instance);
    /**
     * BadgedBoxLabelLambda reads this through getBadgeCountLambda each time its body runs.
     */
    private static Function3 badgeCountLambda = ComposableLambdaKt.composableLambdaInstance(-1020115698,
            false,  BadgeCountLambda.instance);
    private static Function3 badgedBoxLabelLambda = ComposableLambdaKt.composableLambdaInstance(-899976927,
            false,  BadgedBoxLabelLambda.instance);
    private static Function2 secondIconLambda = ComposableLambdaKt.composableLambdaInstance(1239309436,
            false,  SecondIconLambda.instance);
    private static Function2 thirdIconLambda = ComposableLambdaKt.composableLambdaInstance(-1390445249,
            false,  ThirdIconLambda.instance);
    private static Function2 textLambda = ComposableLambdaKt.composableLambdaInstance(1518096390,
            false,  TextLambda.instance);
    private static Function2 cancelIconLambda = ComposableLambdaKt.composableLambdaInstance(-426856652,
            false,  CancelIconLambda.instance);
    private static Function2 untitledIconLambda = ComposableLambdaKt.composableLambdaInstance(1883300869,
            false,  UntitledIconLambda.instance);

    /**
     * These fields are assigned only in their declarations, so each getter returns the same object
     * on every call.
     */
    public final Function3 getCancelButtonLambda() {
        return cancelButtonLambda;
    }

    public final Function3 getBadgedBoxLambda() {
        return badgedBoxLambda;
    }

    public final Function2 getPrimaryIconLambda() {
        return primaryIconLambda;
    }

    public final Function3 getBadgeCountLambda() {
        return badgeCountLambda;
    }

    public final Function3 getBadgedBoxLabelLambda() {
        return badgedBoxLabelLambda;
    }

    public final Function2 getSecondIconLambda() {
        return secondIconLambda;
    }

    public final Function2 getThirdIconLambda() {
        return thirdIconLambda;
    }

    public final Function2 getTextLambda() {
        return textLambda;
    }

    public final Function2 getCancelIconLambda() {
        return cancelIconLambda;
    }

    public final Function2 getUntitledIconLambda() {
        return untitledIconLambda;
    }

    public final Function3 getOkButtonLambda() {
        return okButtonLambda;
    }

    public final Function3 getSwipeDismissLambda() {
        return swipeDismissLambda;
    }

    public final Function2 getPrimaryLabelLambda() {
        return primaryLabelLambda;
    }

    public final Function2 getIconLabelLambda() {
        return iconLabelLambda;
    }

    public final Function2 getUntitledLabelLambda() {
        return untitledLabelLambda;
    }

    public final Function2 getCountTextLambda() {
        return countTextLambda;
    }

    public final Function2 getLabelTextLambda() {
        return labelTextLambda;
    }

    public final Function3 getBadgeCountTextLambda() {
        return badgeCountTextLambda;
    }
}
