/*
 * Shows and edits the per-site options for one domain in a list whose rows are rebuilt from a
 * GalvoBexEditor after every change. onViewCreated reads the domain and flags from the arguments,
 * gets the editor from the store and calls reloadItems. reloadItems builds the rows off the main
 * thread and diffs them into the adapter. Row clicks open single-choice, slider or text dialogs,
 * and their handlers change only the editor before calling reloadItems again. Nothing reaches the
 * store until saveChanges, which F1 calls before its super call and which posts a fragment result
 * whose bits tell the caller what changed.
 */
package app.proxy.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import lib.kit.ui.adapter.MultiTypeAdapter;
import lib.common.ui.builder.ViewBuilder;
import app.dialog.DialogBuilder;
import lib.support.ui.items.DiffCallback;
import lib.ui.kit.item.HeaderBinder;
import lib.ui.kit.item.HeaderItem;
import lib.ui.kit.item.OptionBinder;
import lib.ui.kit.item.OptionItem;
import lib.ui.kit.item.ToggleBinder;
import lib.ui.kit.item.ToggleItem;
import lib.ui.kit.bar.TitleBar;
import lib.common.ui.util.FocusUtils;
import lib.ui.kit.util.ResourceUtils;

import app.core.SettingsProvider;
import app.browser.common.rx.LifecycleTransformer;
import app.browser.common.style.AnimationUtils;
import app.url.util.KeyboardUtils;
import app.url.util.ScrollUtils;
import app.browser.common.util.SiteChangeNotifier;
import app.url.util.TextUtils2;
import app.url.util.HintUtils;
import app.browser.common.widget.SliderView;
import app.browser.common.base.BaseFragment;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.browser.data.galvobex.store.ProxyAppStore;
import app.browser.data.choice.model.ChoiceItem;
import app.galvobex.GalvoBex;
import app.galvobex.GalvoBexEditor;

import via.mod.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Per-site settings screen for one domain. Edits go to galvoBexEditor and are written to the store
 * only in saveChanges, which also reports back what changed.
 */
public class DomainSettingsFragment extends BaseFragment {

    /**
     * Argument key for the domain; onViewCreated falls back to a fixed host name when it is
     * absent.
     */
    private static final String ARG_DOMAIN = "domain";
    /**
     * Argument key for the bit set below; a missing key reads as 0, so no option is active.
     */
    private static final String ARG_FLAGS = "flags";

    /**
     * Fragment result key that saveChanges sets on the parent fragment manager, even when nothing
     * changed.
     */
    private static final String RESULT = "result";
    /**
     * Key inside that result for the CHANGED_ bits; it is left out of the bundle when no bit is
     * set.
     */
    private static final String EXTRA_CHANGED = "changed";

    // Bits of the flags argument
    private static final int FLAG_REPORT_CHANGED = 1;
    /**
     * Makes the font-size row close the screen and report CHANGED_FONT_SIZE instead of opening the
     * slider dialog.
     */
    private static final int FLAG_FONT_SIZE = 2;
    /**
     * Enables the editor on open when it is empty, so a site with no record starts enabled.
     */
    private static final int FLAG_ENABLE_IF_EMPTY = 4;

    /**
     * Result bits of EXTRA_CHANGED; they combine, e.g. 3 means both the settings and the font size
     * changed.
     */
    private static final int CHANGED_SETTINGS = 1 << 0;
    /**
     * Put in the result only when changedFlags carries it, which showFontSizeDialog sets in its
     * FLAG_FONT_SIZE branch.
     */
    private static final int CHANGED_FONT_SIZE = 1 << 1;

    /**
     * Font scale range in percent with a step of 5, so the slider has (200 - 50) / 5 = 30 steps
     * and progress p maps to p * 5 + 50 percent, e.g. progress 10 is 100.
     */
    private static final int FONT_SIZE_MIN = 50;
    private static final int FONT_SIZE_MAX = 200;
    private static final int FONT_SIZE_STEP = 5;

    /**
     * Row ids that onToggleClicked and onItemClicked dispatch on; buildSettingsItems must give
     * each row the id that opens its dialog.
     */
    private static final int ID_ENABLE = 1;
    private static final int ID_USER_AGENT = 2;
    private static final int ID_NOTIFICATIONS = 3;
    private static final int ID_JAVASCRIPT = 4;
    private static final int ID_COOKIES = 5;
    private static final int ID_SOUND = 6;
    private static final int ID_DOWNLOAD = 7;
    private static final int ID_PLUGIN = 8;
    private static final int ID_LOCATION = 9;
    private static final int ID_DATA = 10;
    private static final int ID_MIC = 11;
    private static final int ID_AD = 12;
    private static final int ID_CAMERA = 13;
    private static final int ID_FONT_SIZE = 14;
    private static final int ID_PERMISSIONS = 15;

    /**
     * Ids of the two extra user-agent entries: one follows the global choice and one holds a
     * per-site custom string. They are stored in the editor as the user-agent choice in place of a
     * list id.
     */
    private static final int CHOICE_DEFAULT = -1000;
    private static final int CHOICE_CUSTOM = -999;

    // Dialog positions and stored per-site modes: 0 follows the global setting, 1 on, 2 off, 3 the extra choice
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_ON = 1;
    private static final int STATE_OFF = 2;
    private static final int STATE_EXTRA = 3;

    /**
     * Store of saved per-site records; set in onViewCreated and used for the editor, the lookup
     * and the write in saveChanges.
     */
    public ProxyAppStore domainStore;
    /**
     * Global settings; their values are the defaults shown for options the site does not set.
     */
    public AppSettings settings;

    /**
     * Site being edited; it is also passed to buildSettingsItems and to the string formats.
     */
    public String domain;
    /**
     * Bits from the ARG_FLAGS argument, read once in onViewCreated.
     */
    public int flags;

    /**
     * Extra result bits gathered while the screen is open and merged into the result by
     * saveChanges.
     */
    public int changedFlags;

    /**
     * Adapter whose list applyItems replaces as a whole on each reload.
     */
    public MultiTypeAdapter adapter;
    /**
     * Working copy of the site's settings; every dialog handler writes here, and saveChanges
     * compares it with the stored record.
     */
    public GalvoBexEditor galvoBexEditor;

    /**
     * Arguments without flags, so the screen opens with flags 0.
     */
    public static Bundle createArgs(String domain) {
        Bundle args = new Bundle();
        args.putString(ARG_DOMAIN, domain);
        return args;
    }

    /**
     * Arguments with explicit flags made from the FLAG_ bits, e.g. FLAG_REPORT_CHANGED |
     * FLAG_FONT_SIZE is 3.
     */
    public static Bundle createArgsWithFlags(String domain, int flags) {
        Bundle args = new Bundle();
        args.putString(ARG_DOMAIN, domain);
        args.putInt(ARG_FLAGS, flags);
        return args;
    }

    /** The editor of one site as the page opens it: it reports a change and starts enabled. */
    public static DomainSettingsFragment forSite(String domain) {
        // Flags are 1 | 4 = 5; FLAG_FONT_SIZE is left out, so the font-size row opens the slider
        // dialog.
        DomainSettingsFragment fragment = new DomainSettingsFragment();
        fragment.setArguments(createArgsWithFlags(domain, FLAG_REPORT_CHANGED | FLAG_ENABLE_IF_EMPTY));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = SettingsProvider.getAppSettings();
        domainStore = SettingsProvider.getProxyAppStore();
        // The layout manager, adapter and binders are set up before any items, because reloadItems
        // later diffs against adapter.getItems().
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // Starts with an empty list, so the first applyItems diff inserts every row.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        adapter.register(ToggleItem.class, new ToggleBinder(this::onToggleClicked));
        adapter.register(OptionItem.class, new OptionBinder(this::onItemClicked));
        adapter.register(HeaderItem.class, new HeaderBinder());
        recyclerView.setAdapter(adapter);
        // Falls back to a fixed host when the arguments or the key are missing.
        domain = getArguments() != null ? getArguments().getString(ARG_DOMAIN, "www.example.com")
                : "www.example.com";
        flags = getArguments() != null ? getArguments().getInt(ARG_FLAGS, 0) : 0;
        // The editor must exist before reloadItems, since loadItems reads it.
        galvoBexEditor = domainStore.getOrCreateEditor(domain);
        // Only an empty editor is enabled here, so an existing record keeps its own enable state.
        if (galvoBexEditor.isEmpty() && (flags & FLAG_ENABLE_IF_EMPTY) != 0) {
            galvoBexEditor.setEnabled(true);
        }
        reloadItems();
    }

    /**
     * Adds a toolbar action that opens the reset confirmation in showMoreMenu.
     */
    @Override
    public void setupToolbar(TitleBar builder) {
        super.setupToolbar(builder);
        HintUtils.setTitle(builder, R.string.rb);
        builder.addItem(
                new TitleBar.Action(0, 0, null, getString(R.string.ah)),
                this::showMoreMenu);
    }

    @Override
    public void F1() {
        // Saves before the super call, so the fragment result is posted before the base class
        // handles the same call.
        saveChanges();
        super.F1();
    }

    /**
     * Confirmation dialog for resetting the site: the positive button calls onClearDataConfirmed,
     * and cancel does nothing.
     */
    private void showMoreMenu(View view) {
        DialogBuilder.create(requireContext())
                .setTitle(R.string.vv)
                .setMessage(getString(R.string.lz, domain))
                .setPositiveButton(R.string.ah, this::onClearDataConfirmed)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Three-choice dialog for the site's flag 8: position 0 follows the global value, and 1 and 2
     * store true and false. The first selection comes from the editor, where unset gives 0 and set
     * gives 1 or 2 from getFlag8. The first label wraps the global isJsEnabled value, and a pick
     * goes to onJavaScriptSelected, which writes flag 8.
     */
    public final void showNotificationsDialog() {
        int selectedItem;
        if (galvoBexEditor.isFlag8Set()) {
            selectedItem = (galvoBexEditor.getFlag8(false)) ? STATE_ON : STATE_OFF;
        } else {
            selectedItem = STATE_DEFAULT;
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.ac)
                .setSingleChoiceItems(new String[] {
                        yesNoLabel(settings.getPrefs().isJsEnabled(), true),
                        yesNoLabel(true, false),
                        yesNoLabel(false, false)
                }, selectedItem, this::onJavaScriptSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Same three-choice pattern for flag 4, handled by onPluginsSelected. The first label comes
     * from isPluginsEnabled, or from the jm string when isPluginsDefault is true, matching the
     * JavaScript row built in buildSettingsItems.
     */
    public final void showJsDialog() {
        int selectedItem;
        if (galvoBexEditor.isFlag4Set()) {
            selectedItem = (galvoBexEditor.getFlag4(false)) ? STATE_ON : STATE_OFF;
        } else {
            selectedItem = STATE_DEFAULT;
        }

        PrefsEditor prefs = settings.getPrefs();
        String defaultLabel = allowLabel(prefs.isPluginsEnabled(), false);

        if (prefs.isPluginsDefault()) {
            defaultLabel = getString(R.string.jm);
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.jh)
                .setSingleChoiceItems(new String[] {
                        formatWithDomain(defaultLabel),
                        permissionLabel(true, false),
                        permissionLabel(false, false)
                }, selectedItem, this::onPluginsSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Three-choice dialog for flag 2 with the global autoplay value as the first label;
     * onAutoplaySelected stores the pick.
     */
    public final void showSoundDialog() {
        int selectedItem;
        if (galvoBexEditor.isFlag2Set()) {
            selectedItem = (galvoBexEditor.getFlag2(false)) ? STATE_ON : STATE_OFF;
        } else {
            selectedItem = STATE_DEFAULT;
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.ki)
                .setSingleChoiceItems(new String[] {
                        permissionLabel(settings.getPrefs().isAutoplayEnabled(), true),
                        permissionLabel(true, false),
                        permissionLabel(false, false)
                }, selectedItem, this::onAutoplaySelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Three-choice dialog for flag 16 with the global cookie value as the first label;
     * onCookieModeSelected stores the pick.
     */
    public final void showCookiesDialog() {
        int selectedItem;
        if (galvoBexEditor.isFlag16Set()) {
            selectedItem = (galvoBexEditor.getFlag16(false)) ? STATE_ON : STATE_OFF;
        } else {
            selectedItem = STATE_DEFAULT;
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.cd)
                .setSingleChoiceItems(new String[] {
                        yesNoLabel(settings.getPrefs().isCookiesEnabled(), true),
                        yesNoLabel(true, false),
                        yesNoLabel(false, false)
                }, selectedItem, this::onCookieModeSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Three-choice dialog for flag 32 with the global notification value as the first label;
     * onPopupsSelected stores the pick.
     */
    public final void showPluginDialog() {
        int selectedItem;
        if (galvoBexEditor.isFlag32Set()) {
            selectedItem = (galvoBexEditor.getFlag32(false)) ? STATE_ON : STATE_OFF;
        } else {
            selectedItem = STATE_DEFAULT;
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.a2)
                .setSingleChoiceItems(new String[] {
                        yesNoLabel(settings.getPrefs().isNotificationsEnabled(), true),
                        yesNoLabel(true, false),
                        yesNoLabel(false, false)
                }, selectedItem, this::onPopupsSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The three-choice handlers share one mapping. Position 0 clears the site flag so the global
     * value applies again, 1 stores true and 2 stores false. Each handler then rebuilds the list
     * so the row label follows the editor.
     */
    private void onAutoplaySelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.clearFlag2();
        } else {
            // For example, position 2 stores false, and the row then shows the plain, unwrapped
            // label.
            galvoBexEditor.setFlag2(position == STATE_ON);
        }

        reloadItems();
    }

    /**
     * Flag 131072 handler, used by showPermissionsDialog.
     */
    private void onImagesSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.clearFlag131072();
        } else {
            galvoBexEditor.setFlag131072(position == STATE_ON);
        }

        reloadItems();
    }

    /**
     * Used by showDataDialog; it writes with setFlag1024Not, the pair of getFlag1024Not that
     * showDataDialog and buildSettingsItems read with.
     */
    private void onDownloadsSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.clearFlag1024();
        } else {
            galvoBexEditor.setFlag1024Not(position == STATE_ON);
        }

        reloadItems();
    }

    /**
     * Flag 16 handler for showCookiesDialog.
     */
    private void onCookieModeSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.clearFlag16();
        } else {
            galvoBexEditor.setFlag16(position == STATE_ON);
        }

        reloadItems();
    }

    /**
     * Flag 8 handler for showNotificationsDialog.
     */
    private void onJavaScriptSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.clearFlag8();
        } else {
            galvoBexEditor.setFlag8(position == STATE_ON);
        }

        reloadItems();
    }

    /**
     * Flag 4 handler. Since 0 is handled above and the dialog has three rows, position !=
     * STATE_OFF is true only for position 1.
     */
    private void onPluginsSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.clearFlag4();
        } else {
            galvoBexEditor.setFlag4(position != STATE_OFF);
        }

        reloadItems();
    }

    /**
     * Flag 32 handler for showPluginDialog.
     */
    private void onPopupsSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.clearFlag32();
        } else {
            galvoBexEditor.setFlag32(position == STATE_ON);
        }

        reloadItems();
    }

    /**
     * Writes the editor to the store when it differs from the saved record, then posts the result
     * bits.
     */
    public final void saveChanges() {
        Bundle result = new Bundle();
        int changed = 0;
        GalvoBex galvoBex = domainStore.find(domain, true);

        // The store is written when there is no record but the editor has content, or when the
        // record differs from the editor. A missing record together with an empty editor writes
        // nothing.
        if ((galvoBex == null && !galvoBexEditor.isEmpty())
                || (galvoBex != null && !galvoBex.equals(galvoBexEditor))) {
            // An editor that has become empty deletes the record instead of storing an empty one.
            if (galvoBexEditor.isEmpty()) {
                domainStore.delete(domain);
            } else {
                domainStore.put(domain, galvoBexEditor);
            }
            changed |= CHANGED_SETTINGS;
        }

        // With FLAG_REPORT_CHANGED the settings bit is reported even when nothing was written, so
        // forSite callers always see it.
        if ((flags & FLAG_REPORT_CHANGED) != 0) {
            changed |= CHANGED_SETTINGS;
        }

        if ((changedFlags & CHANGED_FONT_SIZE) != 0) {
            changed |= CHANGED_FONT_SIZE;
        }

        // With no bits the bundle stays empty, but the result is still sent, so a listener is
        // called in every case.
        if (changed != 0) {
            result.putInt(EXTRA_CHANGED, changed);
        }

        getParentFragmentManager().setFragmentResult(RESULT, result);
    }

    /**
     * Only the enable row is a toggle. The new state is the inverse of the checked state the item
     * carries, and the rebuild gives every option row the new !isEnabled value.
     */
    public final void onToggleClicked(View view, int position, ToggleItem item) {
        switch (item.getId()) {
            case ID_ENABLE:
                galvoBexEditor.setEnabled(!item.isChecked());
                reloadItems();
                break;
        }
    }

    /**
     * Maps a clicked row id to its dialog; an id with no case does nothing.
     */
    public final void onItemClicked(View view, int position, OptionItem item) {
        switch (item.getId()) {
            case ID_USER_AGENT:
                showSearchEngineDialog();
                break;
            case ID_NOTIFICATIONS:
                showNotificationsDialog();
                break;
            case ID_LOCATION:
                showLocationDialog();
                break;
            case ID_JAVASCRIPT:
                showJsDialog();
                break;
            case ID_SOUND:
                showSoundDialog();
                break;
            case ID_COOKIES:
                showCookiesDialog();
                break;
            case ID_PLUGIN:
                showPluginDialog();
                break;
            case ID_DOWNLOAD:
                showDownloadsDialog();
                break;
            case ID_DATA:
                showDataDialog();
                break;
            case ID_MIC:
                showMicDialog();
                break;
            case ID_CAMERA:
                showMediaDialog();
                break;
            case ID_AD:
                showAdsDialog();
                break;
            case ID_FONT_SIZE:
                showFontSizeDialog();
                break;
            case ID_PERMISSIONS:
                showPermissionsDialog();
                break;
        }
    }

    /**
     * With FLAG_FONT_SIZE set, the row only marks CHANGED_FONT_SIZE for saveChanges and goes back.
     * Otherwise it builds a vertical layout with a preview text and a slider and shows it in a
     * dialog.
     */
    public final void showFontSizeDialog() {
        if ((flags & FLAG_FONT_SIZE) != 0) {
            changedFlags |= CHANGED_FONT_SIZE;
            requireActivity().onBackPressed();
            return;
        }

        // Without a site size the global default is shown, and it becomes the slider's start.
        final int defaultFontSize = settings.getDefaultTextSize();
        final int originalFontSize = galvoBexEditor.getTextSizeOr(defaultFontSize);
        LinearLayout parentLayout = new ViewBuilder<>(new LinearLayout(requireContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .configure(layout -> layout.setOrientation(LinearLayout.VERTICAL))
                .build();
        TextView valueText = new ViewBuilder<>(new TextView(requireContext()), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setPadding(TypedValue.COMPLEX_UNIT_DIP, 12, 16, 12, 16)
                .setMinHeight(TypedValue.COMPLEX_UNIT_DIP, 76)
                .configure(this::styleTitleView).build();
        // The slider is themed through a wrapper of the activity context with the t style.
        SliderView slider = new ViewBuilder<>(new SliderView(new ContextThemeWrapper(requireActivity(),
                R.style.t)), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setMargins(TypedValue.COMPLEX_UNIT_DIP, 16, 0, 16, 0)
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16)
                .configure(view -> configureSlider(defaultFontSize, valueText, originalFontSize, view)).build();
        parentLayout.addView(valueText);
        parentLayout.addView(slider);
        DialogBuilder dialog = DialogBuilder.create(requireContext())
                .setCustomView(parentLayout)
                .setPositiveButton(android.R.string.ok,
                        (v, result) -> onSliderConfirmed(slider, v, result))
                .setNegativeButton(android.R.string.cancel, null);

        // Both calls read the same editor and differ only in their fallback, the default size
        // versus 0. They agree when neither fallback is used, e.g. a stored 120 gives 120 twice,
        // and only then is the reset button added.
        if (originalFontSize == galvoBexEditor.getTextSizeOr(0)) {
            dialog.setNeutralButton(R.string.ah, (v, r) -> onSliderReset(v));
        }

        dialog.show();
    }

    /**
     * The preview text is centered and uses the size from AnimationUtils and the ab theme color;
     * the slider listener later resizes it.
     */
    private void styleTitleView(TextView textView) {
        textView.setText(KeyboardUtils.getText());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AnimationUtils.getTextSize(requireContext()));
        textView.setTextColor(ResourceUtils.getColor(requireContext(), R.attr.ab));
    }

    /**
     * Stores 0 as the site size and rebuilds the list to show the result.
     */
    private void onSliderReset(View view) {
        galvoBexEditor.setTextSize(0);
        reloadItems();
    }

    /**
     * Turns slider progress back into percent, e.g. progress 14 gives 14 * 5 + 50 = 120. The
     * result stays in 50..200 because the maximum is 30.
     */
    private void onSliderConfirmed(SliderView slider, View view, DialogBuilder.Result result) {
        int textSize = slider.getProgress() * FONT_SIZE_STEP + FONT_SIZE_MIN;
        galvoBexEditor.setTextSize(textSize);
        reloadItems();
    }

    /**
     * Sets the maximum to 30 and puts the highlight mark at the global default's step. Integer
     * division rounds down sizes between steps, e.g. a default of 103 marks step 10.
     */
    private void configureSlider(int defaultFontSize, TextView valueText, int originalFontSize, SliderView slider) {
        slider.setMax((FONT_SIZE_MAX - FONT_SIZE_MIN) / FONT_SIZE_STEP);
        ScrollUtils.applySeekBarStyle(slider);
        slider.setHighlightProgress((defaultFontSize - FONT_SIZE_MIN) / FONT_SIZE_STEP);
        slider.setMinimumHeight(FocusUtils.dpToPx(requireContext(), 2.0F));
        // Set before the setProgress call at the end, so that call can already resize the preview
        // text.
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar p1, int progress, boolean p3) {
                // The preview is 14sp scaled by the chosen percent. With 14sp = 42px, 120% gives
                // (int)(42 * 120 / 100.0) = 50px.
                double textSize = FocusUtils.spToPx(p1.getContext(), 14.0F);
                double fontSize = progress * FONT_SIZE_STEP + FONT_SIZE_MIN;
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * fontSize / 100.0));
            }

            @Override
            public void onStartTrackingTouch(SeekBar p1) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar p1) {
            }
        });
        // Starts at the shown size, e.g. 150% gives step 20.
        slider.setProgress((originalFontSize - FONT_SIZE_MIN) / FONT_SIZE_STEP);
    }

    /**
     * Lists the user-agent choices with one entry in front that follows the global choice and one
     * at the end for a custom string, then preselects the editor's current choice.
     */
    public final void showSearchEngineDialog() {
        List<ChoiceItem> items = TextUtils2.getChoices(requireContext());
        int currentValue = settings.getUserAgentId();
        // Stays empty when no choice matches the global id, and the front entry then shows only
        // the wrapped empty text.
        String defaultTitle = "";

        for (ChoiceItem item : items) {
            if (item.getId() == currentValue) {
                defaultTitle = item.getTitle();
                break;
            }
        }

        // The front entry takes CHOICE_DEFAULT as its id, so index 0 maps to that id in
        // onChoiceSelected.
        ChoiceItem defaultItem = ChoiceItem.of(CHOICE_DEFAULT, formatWithDomain(defaultTitle), null);
        items.add(0, defaultItem);

        ChoiceItem customDomainItem = ChoiceItem.of(CHOICE_CUSTOM, getString(R.string.be),
                galvoBexEditor.getCustomUserAgentOr(null));
        items.add(customDomainItem);

        int count = items.size();
        String[] titles = new String[count];
        // Index 0, the front entry, stays selected when the stored choice matches no id.
        int selectedItem = 0;

        for (int i = 0; i < count; i++) {
            titles[i] = items.get(i).getTitle();

            // A later match overwrites an earlier one, so a duplicate id selects its last index.
            if (items.get(i).getId() == galvoBexEditor.getUserAgentChoice()) {
                selectedItem = i;
            }
        }

        // There is no OK button; a pick calls onChoiceSelected with this list, whose indexes match
        // the titles.
        DialogBuilder.create(requireContext())
                .setTitle(R.string.b_)
                .setSingleChoiceItems(titles, selectedItem, (parent, view, position, id) -> onChoiceSelected(items, parent, view, position, id))
                .show();
    }

    /**
     * The custom entry opens the text dialog and leaves the choice unchanged until text is
     * entered. Picking the current choice does nothing. Any other pick stores its id, which both
     * branches do alike, and rebuilds the list.
     */
    private void onChoiceSelected(List list, AdapterView<?> p1, View p2, int position, long p4) {
        ChoiceItem item = (ChoiceItem) list.get(position);

        if (item.getId() == CHOICE_CUSTOM) {
            showDomainInputDialog();
        } else if (item.getId() == galvoBexEditor.getUserAgentChoice()) {
        } else {
            if (item.getId() == CHOICE_DEFAULT) {
                galvoBexEditor.setUserAgentChoice(CHOICE_DEFAULT);
            } else {
                galvoBexEditor.setUserAgentChoice(item.getId());
            }

            reloadItems();
        }
    }

    /**
     * Edit dialog for the custom string, prefilled with the stored value; tapping outside does not
     * close it.
     */
    public final void showDomainInputDialog() {
        String oldValue = galvoBexEditor.getCustomUserAgentOr(null);
        DialogBuilder.create(requireContext())
                .setTitle(R.string.be)
                .setCanceledOnTouchOutside(false)
                .addEditText(oldValue, getString(R.string.b_), 3)
                .setPositiveButton(android.R.string.ok, (v, result) -> onDomainEntered(v, result))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onDomainEntered(View p1, DialogBuilder.Result result) {
        // Nothing is stored when the result has no edit field.
        if (ResourceUtils.isShorterThan(result.edits, 1)) {
            return;
        }
        // The text is trimmed before storing, and the choice switches to CHOICE_CUSTOM in the same
        // step, so the row then shows this text.
        String userAgent = result.edits[0].trim();
        galvoBexEditor.setCustomUserAgent(userAgent);
        galvoBexEditor.setUserAgentChoice(CHOICE_CUSTOM);
        reloadItems();
    }

    /**
     * Four-choice dialog for state 256: 0 follows the global location mode, 1 and 2 set on and
     * off, and 3 is the c4 choice. The editor's state value is used directly as the selected
     * position.
     */
    public final void showLocationDialog() {
        int selectedMode = settings.getPrefs().getLocationMode();
        // Any global mode other than 2 reads as allowed, e.g. 1 or 3, and 3 then takes the c4
        // label instead.
        String title = allowLabel(selectedMode != STATE_OFF, false);

        if (selectedMode == STATE_EXTRA) {
            title = getString(R.string.c4);
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.n5)
                .setSingleChoiceItems(new String[] {
                        formatWithDomain(title),
                        permissionLabel(true, false),
                        permissionLabel(false, false),
                        getString(R.string.c4)
                }, galvoBexEditor.getState256(), this::onContentModeSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Three-choice dialog over flag 1024, read through getFlag1024Not. The first label shows the
     * global data setting as either the allowed label or the o9 string.
     */
    public final void showDataDialog() {
        int selectedItem;
        if (galvoBexEditor.isFlag1024Set()) {
            selectedItem = (galvoBexEditor.getFlag1024Not(true))
                    ? STATE_ON : STATE_OFF;
        } else {
            selectedItem = STATE_DEFAULT;
        }

        String title = settings.getPrefs().isDataEnabled()
                ? allowLabel(true, false)
                : getString(R.string.o9);

        DialogBuilder.create(requireContext())
                .setTitle(R.string.o4)
                .setSingleChoiceItems(new String[] {
                        formatWithDomain(title),
                        allowLabel(true, false),
                        getString(R.string.o9)
                }, selectedItem, this::onDownloadsSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Four-choice dialog for state 65536. The global default here is a boolean, so its label is
     * either the c4 string, since true maps to STATE_EXTRA, or the not-allowed label; it never
     * reads as STATE_ON.
     */
    public final void showMediaDialog() {
        int selectedMode = settings.getPrefs().isMediaEnabled()
                ? STATE_EXTRA
                : STATE_OFF;
        String title = allowLabel(selectedMode != STATE_OFF, false);

        if (selectedMode == STATE_EXTRA) {
            title = getString(R.string.c4);
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.l2)
                .setSingleChoiceItems(new String[] {
                        formatWithDomain(title),
                        permissionLabel(true, false),
                        permissionLabel(false, false),
                        getString(R.string.c4)
                }, galvoBexEditor.getState65536(), this::onNotificationModeSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Three-choice dialog for flag 131072 with the global permissions value as the first label;
     * onImagesSelected stores the pick.
     */
    public final void showPermissionsDialog() {
        int selectedItem;
        if (galvoBexEditor.isFlag131072Set()) {
            selectedItem = (galvoBexEditor.getFlag131072(false))
                    ? STATE_ON : STATE_OFF;
        } else {
            selectedItem = STATE_DEFAULT;
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.oq)
                .setSingleChoiceItems(new String[] {
                        yesNoLabel(settings.getPrefs().isPermissionsEnabled(), true),
                        yesNoLabel(true, false),
                        yesNoLabel(false, false)
                }, selectedItem, this::onImagesSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Four-choice dialog for state 64. The global downloads mode is an int here and is labelled as
     * in showLocationDialog.
     */
    public final void showDownloadsDialog() {
        int selectedMode = settings.getPrefs().getDownloadsMode();
        String title = allowLabel(selectedMode != STATE_OFF, false);

        if (selectedMode == STATE_EXTRA) {
            title = getString(R.string.c4);
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.dg)
                .setSingleChoiceItems(new String[] {
                        formatWithDomain(title),
                        permissionLabel(true, false),
                        permissionLabel(false, false),
                        getString(R.string.c4)
                }, galvoBexEditor.getState64(), this::onCameraModeSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Four-choice dialog for state 2048; the global mic boolean maps to STATE_EXTRA or STATE_OFF
     * for the first label.
     */
    public final void showMicDialog() {
        int selectedMode = settings.getPrefs().isMicEnabled()
                ? STATE_EXTRA
                : STATE_OFF;
        String title = allowLabel(selectedMode != STATE_OFF, false);

        if (selectedMode == STATE_EXTRA) {
            title = getString(R.string.c4);
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.m4)
                .setSingleChoiceItems(new String[] {
                        formatWithDomain(title),
                        permissionLabel(true, false),
                        permissionLabel(false, false),
                        getString(R.string.c4)
                }, galvoBexEditor.getState2048(), this::onSoundModeSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Four-choice dialog for state 8192; the global popup boolean maps the same way for the first
     * label.
     */
    public final void showAdsDialog() {
        int selectedMode = settings.getPrefs().isPopupsEnabled()
                ? STATE_EXTRA
                : STATE_OFF;
        String title = allowLabel(selectedMode != STATE_OFF, false);

        if (selectedMode == STATE_EXTRA) {
            title = getString(R.string.c4);
        }

        DialogBuilder.create(requireContext())
                .setTitle(R.string.cq)
                .setSingleChoiceItems(new String[] {
                        formatWithDomain(title),
                        permissionLabel(true, false),
                        permissionLabel(false, false),
                        getString(R.string.c4)
                }, galvoBexEditor.getState8192(), this::onPopupModeSelected)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The four-choice handlers store the position itself as the mode, e.g. position 2 stores
     * STATE_OFF and 3 stores STATE_EXTRA. Position 0 stores STATE_DEFAULT instead of calling a
     * clear method.
     */
    private void onContentModeSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.setState256(STATE_DEFAULT);
        } else if (position == STATE_EXTRA) {
            galvoBexEditor.setState256(STATE_EXTRA);
        } else {
            // Only positions 1 and 2 reach here, giving STATE_ON or STATE_OFF.
            galvoBexEditor.setState256(position == STATE_OFF ? STATE_OFF : STATE_ON);
        }

        reloadItems();
    }

    private void onPopupModeSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.setState8192(STATE_DEFAULT);
        } else if (position == STATE_EXTRA) {
            galvoBexEditor.setState8192(STATE_EXTRA);
        } else {
            galvoBexEditor.setState8192(position == STATE_OFF ? STATE_OFF : STATE_ON);
        }

        reloadItems();
    }

    private void onSoundModeSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.setState2048(STATE_DEFAULT);
        } else if (position == STATE_EXTRA) {
            galvoBexEditor.setState2048(STATE_EXTRA);
        } else {
            galvoBexEditor.setState2048(position == STATE_OFF ? STATE_OFF : STATE_ON);
        }

        reloadItems();
    }

    private void onNotificationModeSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.setState65536(STATE_DEFAULT);
        } else if (position == STATE_EXTRA) {
            galvoBexEditor.setState65536(STATE_EXTRA);
        } else {
            galvoBexEditor.setState65536(position == STATE_OFF ? STATE_OFF : STATE_ON);
        }

        // Unlike the other mode handlers, this one calls SiteChangeNotifier before the rebuild.
        SiteChangeNotifier.notifyChanged();
        reloadItems();
    }

    private void onCameraModeSelected(AdapterView<?> p1, View p2, int position, long p4) {
        if (position == STATE_DEFAULT) {
            galvoBexEditor.setState64(STATE_DEFAULT);
        } else if (position == STATE_EXTRA) {
            galvoBexEditor.setState64(STATE_EXTRA);
        } else {
            galvoBexEditor.setState64(position == STATE_OFF ? STATE_OFF : STATE_ON);
        }

        reloadItems();
    }

    /**
     * Resets the editor only. The store changes when saveChanges runs, where an editor that is
     * then empty deletes the record.
     */
    private void onClearDataConfirmed(View view, DialogBuilder.Result result) {
        SiteChangeNotifier.notifyChanged();
        galvoBexEditor.reset();
        reloadItems();
    }

    /**
     * Wraps a value in the ep string format; the list and the dialogs use it to mark values taken
     * from the global settings rather than the site.
     */
    public final String formatWithDomain(String text) {
        return getString(R.string.ep, text);
    }

    /**
     * With showDomain true it recurses once with false and wraps the plain mz or mw string.
     */
    public final String yesNoLabel(boolean allowed, boolean showDomain) {
        if (showDomain) {
            return formatWithDomain(yesNoLabel(allowed, false));
        }

        return getString(allowed ? R.string.mz : R.string.mw);
    }

    /**
     * Same shape, with the bw or ch strings.
     */
    public final String allowLabel(boolean allowed, boolean showDomain) {
        if (showDomain) {
            return formatWithDomain(allowLabel(allowed, false));
        }

        return getString(allowed ? R.string.bw : R.string.ch);
    }

    /**
     * The plain form uses bq or cb, while the wrapped form goes through allowLabel and so uses bw
     * or ch.
     */
    public final String permissionLabel(boolean allowed, boolean showDomain) {
        if (showDomain) {
            return formatWithDomain(allowLabel(allowed, false));
        }

        return getString((allowed) ? R.string.bq : R.string.cb);
    }

    /**
     * The diff is taken between the adapter's current list and the new one before setItems
     * replaces it. It is then dispatched, so rows change one by one rather than the whole list
     * redrawing.
     */
    public final void applyItems(List<Object> items) {
        androidx.recyclerview.widget.DiffUtil.DiffResult diff = androidx.recyclerview.widget.DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diff.dispatchUpdatesTo(adapter);
    }

    /**
     * Builds the rows on the io scheduler and applies them on the main thread. The
     * LifecycleTransformer binding ties the subscription to the view lifecycle, and errors go to
     * Timber instead of applyItems.
     */
    public final void reloadItems() {
        io.reactivex.rxjava3.core.Single.fromCallable(this::loadItems)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleTransformer.<List>bind(getViewLifecycleOwner()))
                .subscribe(this::applyItems, timber.log.Timber::e);
    }

    /**
     * Reads the editor rather than the stored record, so edits not yet saved show in the list.
     */
    private List loadItems() {
        return buildSettingsItems(galvoBexEditor, domain);
    }

    /**
     * Builds one row per option in a fixed order, with four headers between the groups. Each label
     * shows the site value plainly, or the global value wrapped by formatWithDomain when the site
     * does not set it. Every option row gets !isEnabled, so all of them follow the enable toggle.
     */
    public final List<Object> buildSettingsItems(GalvoBex galvoBex, String domain) {
        PrefsEditor prefs = settings.getPrefs();
        List<Object> items = new ArrayList<>();

        // isFlag1 gives the enable state that the toggle shows.
        boolean isEnabled = galvoBex.isFlag1();
        items.add(new ToggleItem(ID_ENABLE, getString(R.string.gy, domain), isEnabled));

        items.add(new HeaderItem(getString(R.string.d2)));

        int defaultFontSize = settings.getDefaultTextSize();
        int originalFontSize = galvoBex.getTextSizeOr(defaultFontSize);
        // Percent label, e.g. 120 gives "120%"; Locale.ROOT keeps the digits the same in every
        // locale.
        String fontSizeLabel = String.format(Locale.ROOT, "%d%%", originalFontSize);

        // The label is wrapped as inherited when the two fallbacks give different results, the
        // reverse of the test for the reset button.
        if (originalFontSize != galvoBex.getTextSizeOr(0)) {
            fontSizeLabel = formatWithDomain(fontSizeLabel);
        }

        items.add(new OptionItem(ID_FONT_SIZE, getString(R.string.rg), fontSizeLabel, !isEnabled));

        List<ChoiceItem> agentItems = TextUtils2.getChoices(requireContext());
        // The custom entry uses the stored string as its title, so a custom choice shows that
        // text, or null when no string is stored.
        agentItems.add(ChoiceItem.of(CHOICE_CUSTOM, galvoBex.getCustomUserAgentOr(null), null));

        String userAgentLabel = null;
        // The default choice is resolved to the global user-agent id so that its title can be
        // found, e.g. CHOICE_DEFAULT with a global id of 3 looks up id 3.
        int selectedAgent = (galvoBex.getUserAgentChoice() == CHOICE_DEFAULT)
                ? settings.getUserAgentId()
                : galvoBex.getUserAgentChoice();

        for (ChoiceItem item : agentItems) {
            if (item.getId() == selectedAgent) {
                userAgentLabel = item.getTitle();
                break;
            }
        }

        // A label found for the default choice is wrapped; when no id matches, the label stays
        // null.
        if (galvoBex.getUserAgentChoice() == CHOICE_DEFAULT && userAgentLabel != null) {
            userAgentLabel = formatWithDomain(userAgentLabel);
        }

        items.add(new OptionItem(ID_USER_AGENT, getString(R.string.b_), userAgentLabel, !isEnabled));

        // getFlag8 gets the global JavaScript value as its fallback, and the label is wrapped only
        // when the flag is unset.
        items.add(new OptionItem(ID_NOTIFICATIONS, getString(R.string.ac),
                yesNoLabel(galvoBex.getFlag8(prefs.isJsEnabled()), !galvoBex.isFlag8Set()),
                !isEnabled));

        // Mirrors the first label of showJsDialog, so the list and the dialog agree.
        String jsLabel;
        if (galvoBex.isFlag4Set()) {
            // A set flag is read with false as its fallback, as in showJsDialog.
            jsLabel = allowLabel(galvoBex.getFlag4(false), false);
        } else {
            String defaultLabel = allowLabel(prefs.isPluginsEnabled(), false);

            if (prefs.isPluginsDefault()) {
                defaultLabel = getString(R.string.jm);
            }

            jsLabel = formatWithDomain(defaultLabel);
        }

        items.add(new OptionItem(ID_JAVASCRIPT, getString(R.string.jh), jsLabel, !isEnabled));

        items.add(new OptionItem(ID_SOUND, getString(R.string.ki),
                allowLabel(galvoBex.getFlag2(prefs.isAutoplayEnabled()), !galvoBex.isFlag2Set()),
                !isEnabled));

        items.add(new HeaderItem(getString(R.string.d1)));

        items.add(new OptionItem(ID_COOKIES, getString(R.string.cd),
                yesNoLabel(galvoBex.getFlag16(prefs.isCookiesEnabled()), !galvoBex.isFlag16Set()),
                !isEnabled));

        items.add(new OptionItem(ID_PLUGIN, getString(R.string.a2),
                yesNoLabel(galvoBex.getFlag32(prefs.isNotificationsEnabled()), !galvoBex.isFlag32Set()),
                !isEnabled));

        items.add(new HeaderItem(getString(R.string.d3)));

        // Each four-state block works the same way: 0 takes a global value and wraps its label, 3
        // shows the c4 string, and 1 and 2 show allowed or not allowed.
        int micMode = galvoBex.getState2048();
        String micLabel;
        if (micMode == STATE_DEFAULT) {
            // The global mic boolean maps to STATE_EXTRA or STATE_OFF, as in showMicDialog.
            int selectedMode = prefs.isMicEnabled()
                    ? STATE_EXTRA
                    : STATE_OFF;
            String defaultLabel = allowLabel(selectedMode != STATE_OFF, false);

            if (selectedMode == STATE_EXTRA) {
                defaultLabel = getString(R.string.c4);
            }

            micLabel = formatWithDomain(defaultLabel);
        } else if (micMode == STATE_EXTRA) {
            micLabel = getString(R.string.c4);
        } else {
            micLabel = allowLabel(micMode == STATE_ON, false);
        }

        items.add(new OptionItem(ID_MIC, getString(R.string.m4), micLabel, !isEnabled));

        int adsMode = galvoBex.getState8192();
        String adsLabel;
        if (adsMode == STATE_DEFAULT) {
            int selectedMode = prefs.isPopupsEnabled()
                    ? STATE_EXTRA
                    : STATE_OFF;
            String defaultLabel = allowLabel(selectedMode != STATE_OFF, false);

            if (selectedMode == STATE_EXTRA) {
                defaultLabel = getString(R.string.c4);
            }

            adsLabel = formatWithDomain(defaultLabel);
        } else if (adsMode == STATE_EXTRA) {
            adsLabel = getString(R.string.c4);
        } else {
            adsLabel = allowLabel(adsMode == STATE_ON, false);
        }

        items.add(new OptionItem(ID_AD, getString(R.string.cq), adsLabel, !isEnabled));

        int downloadMode = galvoBex.getState64();
        String downloadLabel;
        if (downloadMode == STATE_DEFAULT) {
            // The global downloads mode is used as in showDownloadsDialog, where 0 and 1 both read
            // as allowed.
            int selectedMode = prefs.getDownloadsMode();
            String defaultLabel = allowLabel(selectedMode != STATE_OFF, false);

            if (selectedMode == STATE_EXTRA) {
                defaultLabel = getString(R.string.c4);
            }

            downloadLabel = formatWithDomain(defaultLabel);
        } else if (downloadMode == STATE_EXTRA) {
            downloadLabel = getString(R.string.c4);
        } else {
            downloadLabel = allowLabel(downloadMode == STATE_ON, false);
        }

        items.add(new OptionItem(ID_DOWNLOAD, getString(R.string.dg), downloadLabel, !isEnabled));

        // Location first puts the global mode in place of 0, then labels it by the shared rules,
        // and wraps the label only when that replacement happened.
        int locationMode = galvoBex.getState256();
        boolean isDefaultLocation = locationMode == STATE_DEFAULT;
        if (isDefaultLocation) {
            locationMode = prefs.getLocationMode();
        }

        String locationLabel = allowLabel(locationMode != STATE_OFF, false);

        if (locationMode == STATE_EXTRA) {
            locationLabel = getString(R.string.c4);
        }

        if (isDefaultLocation) {
            locationLabel = formatWithDomain(locationLabel);
        }

        items.add(new OptionItem(ID_LOCATION, getString(R.string.n5), locationLabel, !isEnabled));

        // Data is wrapped only when flag 1024 is unset; the value comes from getFlag1024Not with
        // the global data setting as its fallback.
        boolean isDataDefault = !galvoBex.isFlag1024Set();
        String dataLabel = galvoBex.getFlag1024Not(prefs.isDataEnabled())
                ? allowLabel(true, false)
                : getString(R.string.o9);

        if (isDataDefault) {
            dataLabel = formatWithDomain(dataLabel);
        }

        items.add(new OptionItem(ID_DATA, getString(R.string.o4), dataLabel, !isEnabled));

        // Same four-state block as mic, using the global media boolean.
        int mediaMode = galvoBex.getState65536();
        String mediaLabel;
        if (mediaMode == STATE_DEFAULT) {
            int selectedMode = prefs.isMediaEnabled()
                    ? STATE_EXTRA
                    : STATE_OFF;
            String defaultLabel = allowLabel(selectedMode != STATE_OFF, false);

            if (selectedMode == STATE_EXTRA) {
                defaultLabel = getString(R.string.c4);
            }

            mediaLabel = formatWithDomain(defaultLabel);
        } else if (mediaMode == STATE_EXTRA) {
            mediaLabel = getString(R.string.c4);
        } else {
            mediaLabel = allowLabel(mediaMode == STATE_ON, false);
        }

        items.add(new OptionItem(ID_CAMERA, getString(R.string.l2), mediaLabel, !isEnabled));

        items.add(new HeaderItem(getString(R.string.qt)));

        // Flag 131072 row with the global permissions value as its fallback, wrapped only when the
        // flag is unset.
        items.add(new OptionItem(ID_PERMISSIONS, getString(R.string.oq),
                yesNoLabel(galvoBex.getFlag131072(prefs.isPermissionsEnabled()), !galvoBex.isFlag131072Set()),
                !isEnabled));

        return items;
    }
}
