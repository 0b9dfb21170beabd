/*
 * Wraps a TextView's TextWatcher in an Observable. Each subscriber gets its own watcher, which is
 * added on subscribe and removed on dispose.
 */
package app.browser.common.rx;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.rxjava3.core.Observable;

/**
 * The text of a view as a stream: the current text first, then each change.
 */
public class TextChanges {

    public static Observable<CharSequence> of(TextView view) {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Emits a String copy rather than s itself, which is the view's changing text.
                    emitter.onNext(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // The current text goes out before the watcher is added, so a subscriber starts with a
            // value even if no edit follows.
            emitter.onNext(view.getText().toString());
            view.addTextChangedListener(watcher);
            // Disposing removes the watcher, so the view stops calling an emitter that nobody
            // reads.
            emitter.setCancellable(() -> view.removeTextChangedListener(watcher));
        });
    }
}
