/*
 * Subclasses implement onSafeClick; onClicked forwards to it each click that the ClickListener
 * base class passes on.
 */
package lib.kit.ui.common;

import android.view.View;

import core.kit.ui.helper.ClickListener;

/**
 * A click listener that lets one click through per half second, so a double tap acts once.
 */
public abstract class SafeClickListener extends ClickListener {

    public abstract void onSafeClick(View view);

    @Override
    public void onClicked(View view) {
        onSafeClick(view);
    }
}
