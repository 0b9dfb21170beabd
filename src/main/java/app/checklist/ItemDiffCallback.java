/*
 * Tells a list differ how two snapshots of rows relate. Rows of different classes never match, and
 * SelectableItem rows match by their setting's id. A SelectableItem row counts as unchanged only
 * while every field the row drawing reads is equal, and any other row type is left to
 * BaseDiffCallback. Both checks read the two lists by position.
 */
package app.checklist;

import lib.base.ObjectHelper;
import app.webview2.settings.model.SettingItem;
import app.widget.list.BaseDiffCallback;

import java.util.List;

public class ItemDiffCallback extends BaseDiffCallback {

    public ItemDiffCallback(List<?> oldItems, List<?> newItems) {
        super(oldItems, newItems);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldItems.get(oldItemPosition);
        Object newItem = this.newItems.get(newItemPosition);

        // Checking the class first means the casts below hold whenever the old item is a
        // SelectableItem.
        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }

        if (oldItem instanceof SelectableItem) {
            SelectableItem oldSelectableItem = (SelectableItem) oldItem;
            SelectableItem newSelectableItem = (SelectableItem) newItem;

            if (oldSelectableItem.getEnabled() != newSelectableItem.getEnabled()) {
                return false;
            }

            SettingItem oldSetting = oldSelectableItem.getSetting();
            SettingItem newSetting = newSelectableItem.getSetting();

            // These are the same fields the adapter binds: check state, disabled dimming, title
            // and summary; title and summary are compared through ObjectHelper.equals.
            return oldSetting.isChecked() == newSetting.isChecked()
                    && oldSetting.isDisabled() == newSetting.isDisabled()
                    && ObjectHelper.equals(oldSetting.getTitle(), newSetting.getTitle())
                    && ObjectHelper.equals(oldSetting.getSummary(), newSetting.getSummary());
        }

        return super.areContentsTheSame(oldItemPosition, newItemPosition);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = this.oldItems.get(oldItemPosition);
        Object newItem = this.newItems.get(newItemPosition);

        if (oldItem.getClass() != newItem.getClass()) {
            return false;
        }

        if (oldItem instanceof SelectableItem) {
            SettingItem oldSetting = ((SelectableItem) oldItem).getSetting();
            SettingItem newSetting = ((SelectableItem) newItem).getSetting();

            // A toggled checkbox keeps the same id, so the row is treated as changed in place
            // rather than removed and inserted.
            return oldSetting.getId() == newSetting.getId();
        }

        return super.areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
