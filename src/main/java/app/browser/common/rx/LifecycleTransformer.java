/*
 * Builds AutoDispose converters that end a subscription when its scope ends. For a LifecycleOwner
 * the scope is a Completable that completes on destruction. For a view model it is the scope that
 * its requestScope gives. bindToLifecycle, bindTo and autoDispose only forward to the matching
 * bind.
 */
package app.browser.common.rx;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import io.reactivex.rxjava3.core.Completable;
import androidx.lifecycle.ViewModel;
import mark.via.common.rx.AutoDisposeViewModel;

/**
 * Ties a subscription to a lifecycle: it is disposed when the owner is destroyed, so results
 * never reach a screen that is gone.
 */
public class LifecycleTransformer {

    public static <T> AutoDisposeConverter<T> bind(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(() -> Completable.create(emitter -> {
            Lifecycle lifecycle = owner.getLifecycle();
            // An owner that is already destroyed completes at once, so a subscription bound after
            // destruction is disposed right away instead of waiting for an event that never comes.
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                emitter.onComplete();
                return;
            }
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    emitter.onComplete();
                }
            };
            lifecycle.addObserver(observer);
            // When the scope is disposed, the observer is removed, so the lifecycle no longer
            // holds the emitter.
            emitter.setCancellable(() -> lifecycle.removeObserver(observer));
        }));
    }

    public static <T> AutoDisposeConverter<T> bindToLifecycle(LifecycleOwner owner) {
        return bind(owner);
    }

    public static <T> AutoDisposeConverter<T> from(LifecycleOwner owner) {
        // Completes from DefaultLifecycleObserver.onDestroy; unlike bind, it does not check the
        // current state first.
        return AutoDispose.autoDisposable(() -> Completable.create(emitter -> owner.getLifecycle().addObserver(
                new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner source) {
                        emitter.onComplete();
                    }
                })));
    }

    public static <T> AutoDisposeConverter<T> forViewModel(mark.via.common.rx.AutoDisposeViewModel viewModel) {
        // requestScope is called here, once, when the converter is made.
        return AutoDispose.autoDisposable(viewModel.requestScope());
    }
    /** Disposes the subscription when the view model is cleared. */
    public static <T> AutoDisposeConverter<T> bind(ViewModel viewModel) {
        // The cast runs when bind is called, so a ViewModel that is not an AutoDisposeViewModel
        // throws ClassCastException here. Its requestScope is only asked for when AutoDispose
        // needs the scope.
        return AutoDispose.autoDisposable(((AutoDisposeViewModel) viewModel)::requestScope);
    }

    public static <T> AutoDisposeConverter<T> autoDispose(ViewModel viewModel) {
        return bind(viewModel);
    }

    public static <T> AutoDisposeConverter<T> bindTo(LifecycleOwner owner) {
        return bind(owner);
    }
}
