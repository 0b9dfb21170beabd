/*
 * A RecyclerView with only the Context constructor, so it is built in code; XML inflation needs
 * the attribute-set constructor.
 */
package app.files.common.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/** The downloads list. */
public class FileRecyclerView extends RecyclerView {
    public FileRecyclerView(Context context) {
        super(context);
    }
}
