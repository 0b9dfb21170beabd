/*
 * Offers two multi-choice dialogs over the same seven clear kinds, plus a routine that clears data
 * from a saved bit mask. Each dialog maps row index i to the bit values[i]. Each preselects rows
 * from a stored mask and saves the chosen rows' bits on OK. The clear-data dialog clears at once
 * and saves its choice through setClearOptions. The clear-type dialog only saves a mask through
 * setClearMask, which applyClearOptions later reads.
 */
package app.url.util;

import android.content.Context;

import app.dialog.DialogBuilder;
import app.webview2.settings.WebViewSettings;

import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.task.CleanupTask;

import java.util.Arrays;

import via.mod.R;

import lib.kit.ui.util.UiUtils;
import app.main.ui.util.TaskRunner;

public class ClearDataDialogs {

    /**
     * Clears each kind whose bit is set in the saved clear mask, checking bits in dialog row
     * order. wvSettings and task may be null, and their steps are then skipped.
     */
    public static void applyClearOptions(Context context, AppSettings settings,
                                         WebViewSettings wvSettings, CleanupTask task) {
        int clearOption = settings.getClearMask();
        // The cache is also cleared when the last clearing is at least five days old
        final long FIVE_DAYS = 5 * 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        // Cache and databases are cleared when bit 0x1 is set or when 432,000,000 ms have passed
        // since getLastClearTime, even if the mask is 0.
        if ((clearOption & 0x1) != 0 || now - settings.getLastClearTime() >= FIVE_DAYS) {
            DataCleaner.clearCache(context);
            DataCleaner.clearDatabases(context);
            settings.resetClearTime();
            if (wvSettings != null) {
                wvSettings.reset();
            }
        }
        if ((clearOption & 0x2) != 0) {
            DataCleaner.clearCookies(context);
        }
        if ((clearOption & 0x4) != 0) {
            DataCleaner.clearHistory(context);
        }
        if ((clearOption & 0x40) != 0 && task != null) {
            // Bit 0x40 hands the task to TaskRunner.post instead of executing it here, and only
            // when a task was passed in.
            TaskRunner.post(() -> task.execute());
        }
        if ((clearOption & 0x8) != 0) {
            DataCleaner.clearFormData();
        }
        if ((clearOption & 0x10) != 0) {
            DataCleaner.clearPasswords(context);
        }
        if ((clearOption & 0x20) != 0) {
            DataCleaner.clearFiles(context);
        }
    }

    public static void showClearDataDialog (
            Context context, AppSettings settings, WebViewSettings webSettings, CleanupTask task) {
        // Index i is dialog row i of R.array.c, so reordering this array changes which bit each
        // row stands for.
        final int[] values = { 0x01, 0x02, 0x04, 0x40, 0x08, 0x10, 0x20 };
        int[] states = new int[values.length];
        int index = 0;
        // Preselection reads the saved clear options, and the OK button writes them back.
        int options = settings.getClearOptions();
        // Collects checked row indices at the front of states. For example, saved options 0x06
        // gives {1, 2}, and copyOf trims the array to those two.
        for (int i = 0; i < states.length; i++) {
            if ((values[i] & options) != 0) {
                states[index++] = i;
            }
        }
        DialogBuilder.create(context)
            .setTitle(R.string.da)
            .setMultiChoiceItems(R.array.c, Arrays.copyOf(states, index))
            .setNeutralButton(android.R.string.ok, (view, result) -> {
                int option = 0;
                // Number of clear actions performed
                int cleared = 0;
                int[] selected = result.selectedIndices;
                // Rows hold distinct bits, so summing them builds the mask. Rows 0 and 3 give 0x01
                // + 0x40 = 0x41.
                if (selected != null && selected.length > 0) {
                    for (int i : selected) {
                        option += values[i];
                    }
                    if ((option & 0x01) != 0) {
                        DataCleaner.clearCache(context);
                        DataCleaner.clearDatabases(context);
                        settings.resetClearTime();
                        if (webSettings != null) {
                            webSettings.reset();
                        }
                        cleared++;
                    }
                    if ((option & 0x02) != 0) {
                        DataCleaner.clearCookies(context);
                        cleared++;
                    }
                    if ((option & 0x04) != 0) {
                        DataCleaner.clearHistory(context);
                        // Only this dialog, not applyClearOptions, marks data as cleared in
                        // AppStateManager after clearing history.
                        AppStateManager.getInstance().setDataCleared(true);
                        cleared++;
                    }
                    if ((option & 0x40) != 0 && task != null) {
                        TaskRunner.post(() -> task.execute());
                        cleared++;
                    }
                    if ((option & 0x08) != 0) {
                        DataCleaner.clearFormData();
                        cleared++;
                    }
                    if ((option & 0x10) != 0) {
                        DataCleaner.clearPasswords(context);
                        cleared++;
                    }
                    if ((option & 0x20) != 0) {
                        DataCleaner.clearFiles(context);
                        cleared++;
                    }
                    // No toast is shown when nothing ran, for example when only 0x40 is chosen
                    // with a null task, though that mask is still saved.
                    if (cleared > 0) {
                        UiUtils.showToast(context, R.string.eg);
                    }
                }
                // Runs even with no selection, storing 0 so the next opening preselects no rows.
                settings.setClearOptions(option);
            })
            .setPositiveButton(android.R.string.cancel, (android.view.View.OnClickListener) null)
            .show();
    }

    public static void showClearTypeDialog (Context context, AppSettings settings) {
        final int[] values = { 0x01, 0x02, 0x04, 0x40, 0x08, 0x10, 0x20 };
        int[] states = new int[values.length];
        int index = 0;
        int options = settings.getClearMask();
        for (int i = 0; i < states.length; i++) {
            if ((values[i] & options) != 0) {
                states[index++] = i;
            }
        }
        DialogBuilder.create(context)
                .setTitle(R.string.db)
                .setMultiChoiceItems(R.array.c, Arrays.copyOf(states, index))
                .setNeutralButton(android.R.string.ok, (view, result) -> {
                    int mask = 0;
                    int[] selected = result.selectedIndices;
                    // A null selection saves mask 0. This dialog clears nothing itself.
                    if (selected != null) {
                        for (int i : selected) {
                            mask += values[i];
                        }
                    }
                    // Saves the kinds that applyClearOptions clears on exit.
                    settings.setClearMask(mask);
                })
                .setPositiveButton(android.R.string.cancel, (android.view.View.OnClickListener) null)
                .show();
    }

    /** The clear-on-exit kinds (the general settings' row 18). */
    public static void showResetDialog(Context context, AppSettings settings) {
        // Opens the same clear-type dialog, which edits the mask that applyClearOptions reads.
        showClearTypeDialog(context, settings);
    }
}
