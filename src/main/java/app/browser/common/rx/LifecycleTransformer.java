package app.browser.common.rx;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import io.reactivex.rxjava3.core.Completable;

/**
 * Ties an Rx subscription to a lifecycle: it is disposed when the owner is destroyed.
 */
public class LifecycleTransformer {

    public static <T> AutoDisposeConverter<T> from(LifecycleOwner owner) {
        return AutoDispose.autoDisposable(() -> Completable.create(emitter -> owner.getLifecycle().addObserver(
                new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner source) {
                        emitter.onComplete();
                    }
                })));
    }

    public static <T> AutoDisposeConverter<T> bind(LifecycleOwner owner) {
        return from(owner);
    }

    public static <T> AutoDisposeConverter<T> forViewModel(mark.via.common.rx.AutoDisposeViewModel viewModel) {
        return AutoDispose.autoDisposable(viewModel.requestScope());
    }
}
