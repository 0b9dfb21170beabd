package i.a.x.c0;

import app.browser.common.rx.TextChanges;

/** {@link TextChanges} under the name the history list uses. */
public class TextObservables extends TextChanges {
}
