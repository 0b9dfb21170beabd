/*
 * Settings screen with two rows. One opens a dialog holding a label and a seek bar, and the other
 * switches the back-key setting. The dialog's view is built once and cached in container. Each
 * later dialog reuses it after detaching it from its previous parent. The seek bar previews its
 * value as the alpha of a black overlay on the label section, and it saves the value only when a
 * drag ends, then flags AppStateManager.
 */
package app.settings;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import lib.common.ui.builder.ViewBuilder;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.AppStateManager;
import app.dialog.DialogBuilder;
import app.list.Item;
import app.list.ItemAdapter;
import app.core.SettingsProvider;
import app.browser.common.style.AnimationUtils;
import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.utils.ColorUtils;
import lib.view.widget.util.DrawableBuilder;
import lib.common.ui.util.FocusUtils;
import lib.common.ui.util.ResUtils;
import lib.kit.ui.util.UiUtils;
import app.widget.ToolbarView;

import via.mod.R;

import java.util.ArrayList;
import java.util.List;

public class OpacityFragment extends BaseFragment implements ItemAdapter.OnItemClickListener {

    public final AppSettings settings = SettingsProvider.getInstance();
    public ItemAdapter adapter;
    /**
     * Cached dialog content; null until the first createView call, then kept for the life of this
     * fragment object.
     */
    public View container = null;

    @Override
    public void setupToolbar(ToolbarView toolbar) {
        HintUtils.setTitle(toolbar, R.string.a9);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        final List<Item> items = new ArrayList<>();
        items.add(new Item(1, Y0(R.string.mk)));
        // Type 2 row whose switch starts at the stored back-key state.
        items.add(new Item(2, Y0(R.string.key_back), Y0(R.string.ig), settings.isKeyBackEnabled()));

        this.adapter = new ItemAdapter(items);
        this.adapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position, Item item) {
        switch (item.getType()) {
            case 2:
                final boolean useHardwareKey = item.getValue();
                // Enabling the key while option0 of the prefs is off on an API level below Q (29)
                // shows a toast, but the value is still stored below.
                if (useHardwareKey && !settings.getPrefs().isOption0() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    UiUtils.showToast(requireContext(), R.string.p9);
                }
                this.settings.setKeyBackEnabled(useHardwareKey);
                this.adapter.notifyItemChanged(position);
                // Flags AppStateManager after the stored back-key value changes; the seek bar does
                // the same after saving.
                AppStateManager.getInstance().markChanged(true);
                break;
            case 1:
                // Type 1 carries no switch value and only opens the dialog.
                showDialog();
                break;
        }
    }

    public final void showDialog() {
        DialogBuilder.create(requireContext())
                .setCustomView(createView()).show();
    }

    public final View createView() {
        // On the first call this builds the view tree. On later calls it detaches the cached tree
        // first, because a View can have only one parent and adding it to the new dialog while
        // still attached would throw IllegalStateException.
        if (this.container == null) {
            LinearLayout root = new ViewBuilder<>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .apply(v -> v.setOrientation(LinearLayout.VERTICAL))
                    .build();

            FrameLayout section = new ViewBuilder<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .padding(1, 22, 16, 22, 16)
                    .build();

            TextView labelView = new ViewBuilder<>(new TextView(requireContext()), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .margin(1, 0, 32, 0, 32)
                    .apply(this::configureText)
                    .build();

            // The SeekBar is created with a ContextThemeWrapper so that style R.style.t applies to
            // it.
            SeekBar seekbar = new ViewBuilder<>(new SeekBar(new ContextThemeWrapper(requireActivity(), R.style.t)), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .margin(1, 16, 0, 16, 0)
                    .padding(1, 16, 0, 16, 16)
                    .apply(v -> configureSeekBar(section, v))
                    .build();

            section.addView(labelView);
            root.addView(section);
            root.addView(seekbar);
            // Set after the change listener is installed, so a stored value other than 0 fires
            // onProgressChanged and draws the initial overlay. For example, a stored 100 gives an
            // overlay alpha of 100. A stored 0 fires nothing, which matches an overlay with no
            // alpha.
            seekbar.setProgress(settings.getSeekValue());
            this.container = root;
        } else {
            final ViewGroup group = (ViewGroup) container.getParent();
            group.removeView(container);
        }
        return this.container;
    }

    private void configureText(TextView text) {
        String label = KeyboardUtils.getLabel();
        text.setText(label);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.textSize(requireContext()));
        text.setTextColor(ColorUtils.resolveColor(requireContext(), R.attr.ab));
    }

    private void configureSeekBar(FrameLayout root, SeekBar bar) {
        // Max 154 limits the overlay alpha to 0 to 154 out of 255, so the overlay never becomes
        // fully opaque.
        bar.setMax(154);
        ScrollUtils.configureScroll(bar);
        bar.setMinimumHeight(FocusUtils.dpToPx(requireContext(), 2F));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress is shown as the alpha of a black overlay on the preview
                root.setForeground(new DrawableBuilder()
                        .cornerRadius(ResUtils.dimenPx(requireContext(), R.dimen.ae))
                        .solidColor(Color.argb(progress, 0, 0, 0))
                        .build());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when a touch drag ends, so each step of the drag does not write to
                // settings; progress changes made without touch tracking are not saved here.
                settings.setSeekValue(seekBar.getProgress());
                AppStateManager.getInstance().markChanged(true);
            }
        });
    }
}
