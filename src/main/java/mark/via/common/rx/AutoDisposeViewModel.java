/*
 * Exposes one completable that completes when the view model is cleared, so subscriptions can be
 * bound to the view model's lifetime.
 */
package mark.via.common.rx;

import androidx.lifecycle.ViewModel;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.subjects.CompletableSubject;

/**
 * A view model whose bound subscriptions end when it is cleared.
 */
public class AutoDisposeViewModel extends ViewModel {
    private final CompletableSubject cleared = CompletableSubject.create();

    /** Completes when the view model is cleared. */
    public CompletableSource requestScope() {
        return cleared;
    }

    @Override
    protected void onCleared() {
        // A CompletableSubject replays its completion, so a scope requested after clearing
        // completes at once.
        cleared.onComplete();
    }
}
