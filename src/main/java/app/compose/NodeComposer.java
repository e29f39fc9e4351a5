package app.compose;

/**
 * The composer that builds nodes: it remembers values between compositions and applies changes to
 * the current node.
 */
public interface NodeComposer {
    boolean isInserting();

    Object getRememberedValue();

    void updateRememberedValue(Object value);

    void apply(Object value, kotlin.jvm.functions.Function2 block);
}
