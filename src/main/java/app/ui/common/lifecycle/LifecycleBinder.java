package app.ui.common.lifecycle;

import app.browser.common.rx.LifecycleTransformer;

/** {@link LifecycleTransformer} under the name the entry editors use. */
public class LifecycleBinder extends LifecycleTransformer {
}
