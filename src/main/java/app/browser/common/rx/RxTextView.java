/*
 * Forwards to TextChanges.of, so subscribers get the field's current text at once and then the
 * text after each edit.
 */
package app.browser.common.rx;

import android.widget.EditText;

import io.reactivex.rxjava3.core.Observable;

/** {@link TextChanges} under the name the saved-pages list uses. */
public final class RxTextView {
    private RxTextView() {
    }

    public static Observable<CharSequence> changes(EditText view) {
        return TextChanges.of(view);
    }
}
