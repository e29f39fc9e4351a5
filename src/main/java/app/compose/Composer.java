/*
 * Declares the operations a composer adds to Composition: recording values, removals and
 * invalidations, capture and observers, scheduled updates, composing under a parent composer with
 * a version, and applying, flushing, committing or discarding pending changes.
 */
package app.compose;

import java.util.List;
import java.util.Set;

public interface Composer extends Composition {
    void applyChanges();

    void recordValue(Object value);

    void startCapture();

    void registerObserver(CompositionObserver observer);

    boolean hasPendingChanges();

    void recordAll(List values);

    void scheduleUpdate(kotlin.jvm.functions.Function2 block);

    Object compose(Composer parent, int version, kotlin.jvm.functions.Function0 block);

    void recordRemoval(Object value);

    boolean hasChangedAny(Set values);

    void enterScope(kotlin.jvm.functions.Function0 block);

    void discard();

    void flush();

    void commit();

    boolean isDirty();

    void recordInvalidations(Set changes);
}
