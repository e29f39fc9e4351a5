package threads.odin.ui2;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Holds the dependencies once and builds activity state for each Context passed in.
 */
public final class ActivityStateFactory implements Function1 {
    public final Settings settings;
    public final Repository repository;

    public final DispatcherProvider dispatcher;
    public final Function0 scope;
    public final Function1 delegate;

    public ActivityStateFactory(Function1 delegate, Settings settings,
                                Repository repository,
                                DispatcherProvider dispatcher,
                                Function0 scope) {
        this.delegate = delegate;
        this.settings = settings;
        this.repository = repository;
        this.dispatcher = dispatcher;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object context) {
        return ActivityState.create(delegate, settings, repository,
                dispatcher, scope, (Context) context);
    }

}
