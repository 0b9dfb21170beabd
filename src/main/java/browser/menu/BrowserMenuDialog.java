/*
 * Shows the browser's quick menu as a paged, horizontally scrolling grid inside a dialog window
 * and reports which entry the user picked. onCreate reads width, gravity, URL and title from the
 * arguments, and onCreateView builds the grid, the page dots and an arrow row. onViewCreated then
 * loads settings and builds one item per configured id, setting each item's checked, visible,
 * title and subtitle state from the current URL and preferences. It reorders the list into pages
 * and binds it to the adapter. Clicks and long clicks store an id and bit flags in resultId and
 * resultFlags, then dismiss; onPause posts them to the parent fragment manager under the key
 * "menu_result".
 */
package browser.menu;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.webutil.UrlUtils;
import lib.common.ui.util.FocusUtils;
import support.ui.kit.util.ArrayUtils;
import lib.common.ui.util.ResUtils;
import lib.ui.util.StringUtils;
import lib.common.ui.builder.ViewBuilder;

import app.core.SettingsProvider;
import app.graphics.DrawableUtils;
import app.web.PrefsHolder;
import app.core.browser.menuview.MenuAdapter;
import app.core.browser.menuview.MenuItem;
import app.url.util.ScrollUtils;
import app.browser.common.base.BaseFragment;
import app.core.ui.widget.PageIndicator;
import app.browser.core.settings.SearchSettings;
import app.main.data.page.HtmlUtils;
import app.browser.data.prefs.AppSettings;
import app.browser.data.prefs.PrefsEditor;
import app.galvobex.GalvoBex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.mod.R;

public class BrowserMenuDialog extends BaseFragment {
    /**
     * Window width applied in onStart; the default -1 equals
     * WindowManager.LayoutParams.MATCH_PARENT, so the dialog spans the screen unless an argument
     * overrides it.
     */
    public int dialogWidth = -1;
    /**
     * Also decides child order and window animation: a value containing Gravity.TOP puts the arrow
     * row and dots above the grid instead of below it.
     */
    public int gravity = Gravity.BOTTOM;

    /**
     * Holds the raw items after loadMenuItems, then the page-ordered list padded with empty items
     * after paginateItems; click positions from the adapter are looked up in this list.
     */
    public final List<MenuItem> menuItems = new ArrayList<>();

    public RecyclerView recyclerView;
    public PageIndicator pageIndicator;

    public View leftArrow;
    public View rightArrow;

    /**
     * Rows of the horizontal grid, 1 or 2; also the factor in columns * 5, the number of slots on
     * one page.
     */
    public int columns;

    public MenuAdapter adapter;
    /**
     * Assigned in onViewCreated; loadMenuItems dereferences it, so it must be set before that
     * call.
     */
    public AppSettings menuState;
    public String url = null;
    public String title = null;

    /**
     * Stays 0, with flags 0, when the dialog closes without a choice, such as through the arrow
     * that only dismisses.
     */
    public int resultId = 0;
    /**
     * Bit 1 marks a click, 2 a long click, 4 a hidden item and 8 a checked item; a click on a
     * visible checked item gives 1 | 8 = 9.
     */
    public int resultFlags = 0;

    public BrowserMenuDialog() {
    }

    /**
     * Packs the values under the keys onCreate reads back; width and gravity later go straight to
     * the window attributes in onStart.
     */
    public static BrowserMenuDialog newInstance(String url, String title, int width, int gravity) {
        Bundle args = new Bundle();

        BrowserMenuDialog fragment = new BrowserMenuDialog();

        args.putString("title", title);
        args.putString("url", url);
        args.putInt("width", width);
        args.putInt("gravity", gravity);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Icon and label for the arrow whose click reports id 21 with flags 1.
     */
    private void setupLeftArrow(ImageView imageView) {
        imageView.setImageDrawable(DrawableUtils.createIcon(getContext(), R.drawable.bj, R.string.t3));
        imageView.setContentDescription(getString(R.string.hb));

        ScrollUtils.applyIconStyle(imageView);
    }

    /**
     * This arrow carries the platform cancel label and its click only dismisses, leaving the
     * result unset.
     */
    private void setupRightArrow(ImageView imageView) {
        imageView.setImageDrawable(DrawableUtils.createIcon(getContext(), R.drawable.ab, R.string.uh));
        imageView.setContentDescription(getString(android.R.string.cancel));

        ScrollUtils.applyIconStyle(imageView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each read falls back to the current field value, so a missing key keeps the defaults
        // declared above.
        if (getArguments() != null) {
            dialogWidth = getArguments().getInt("width", dialogWidth);
            gravity = getArguments().getInt("gravity", gravity);
            url = getArguments().getString("url", url);
            title = getArguments().getString("title", title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Masked test, since Gravity.BOTTOM (0x50) shares a bit with Gravity.TOP (0x30): 0x50 &
        // 0x30 = 0x10, which is not 0x30, so bottom does not count as top.
        boolean isTop = (gravity & Gravity.TOP) == Gravity.TOP;

        LinearLayout mainLayout = new ViewBuilder<>(new LinearLayout(getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .apply(layout -> layout.setOrientation(LinearLayout.VERTICAL)).build();

        recyclerView = new ViewBuilder<>(new RecyclerView(getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .setTopMargin(1, 12).build();

        pageIndicator = new ViewBuilder<>(new PageIndicator(getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setTopMargin(1, isTop ? 4 : 2)
                .setBottomMargin(1, isTop ? 2 : 4).build();

        LinearLayout indicatorLayout = new ViewBuilder<>(new LinearLayout(getContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResUtils.getDimen(getContext(), R.dimen.b)))
                .setGravity(Gravity.BOTTOM).apply(layout -> layout.setOrientation(LinearLayout.HORIZONTAL)).build();

        // The spacer and both arrows get zero width with weights 3, 1 and 1, so each arrow takes
        // one fifth of the row and the spacer three fifths.
        Space indicatorSpace = new ViewBuilder<>(new Space(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setWeight(3f).build();

        leftArrow = new ViewBuilder<>(new ImageView(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
                .setWeight(1)
                .setPadding(ResUtils.getDimen(getContext(), R.dimen.a))
                .setBackgroundResource(R.drawable.o)
                .apply(this::setupLeftArrow).build();

        rightArrow = new ViewBuilder<>(new ImageView(getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT))
                .setWeight(1)
                .setPadding(ResUtils.getDimen(getContext(), R.dimen.a))
                .setBackgroundResource(R.drawable.o)
                .apply(this::setupRightArrow).build();

        indicatorLayout.addView(indicatorSpace);
        indicatorLayout.addView(leftArrow);
        indicatorLayout.addView(rightArrow);

        // The child order follows the window edge: a top-anchored dialog stacks arrows, dots, then
        // grid, and every other gravity stacks them in reverse.
        if (isTop) {
            mainLayout.addView(indicatorLayout);
            mainLayout.addView(pageIndicator);
            mainLayout.addView(recyclerView);

            // Only the top layout turns this arrow's image half a turn; the bottom layout leaves
            // it unrotated.
            rightArrow.setRotation(180);
        } else {
            mainLayout.addView(recyclerView);
            mainLayout.addView(pageIndicator);
            mainLayout.addView(indicatorLayout);
        }
        return mainLayout;
    }

    @Override
    public void onPause() {
        // Posted on every pause before the superclass call, so dismissing delivers the current id
        // and flags; a pause with nothing chosen posts id 0 and flags 0.
        sendMenuResult();
        super.onPause();
    }

    public final void loadMenuItems() {
        // Cleared first so a repeated call rebuilds from settings instead of appending.
        menuItems.clear();

        int[] items = menuState.getMenuItems();
        Set<Integer> menuIds = new HashSet<>();

        // A repeated id is skipped.
        for (int id : items) {
            if (!menuIds.contains(id)) {
                menuIds.add(id);

                // Deduplication checks the stored id, while createMenuItem turns any unknown id
                // into 22, so several different unknown ids still produce several items with id
                // 22.
                menuItems.add(BrowserMenuItems.createMenuItem(getContext(), id));
            } else continue;
        }

        // From here each block looks up one id and adjusts its state; a null result means the
        // settings do not include that item, and the block is skipped. Most toggles format kc when
        // checked and kb when not, filled with the item's label.
        MenuItem desktopItem = findItemById(1);

        if (desktopItem != null) {
            desktopItem.setChecked(menuState.isDesktopMode());
            desktopItem.setSubtitle(getString(
                    desktopItem.isChecked() ? R.string.kc : R.string.kb,
                    getString(R.string.a9)));
        }

        MenuItem turboItem = findItemById(5);

        if (turboItem != null) {
            turboItem.setChecked(menuState.getPrefsEditor().isTurboMode());
            turboItem.setSubtitle(getString(
                    turboItem.isChecked() ? R.string.kc : R.string.kb,
                    getString(R.string.a2)));
        }

        MenuItem requestItem = findItemById(7);
        if (requestItem != null) {
            // An entry for this URL in the desktop-site list sets both title and subtitle to cl;
            // no entry sets both to a.
            boolean writeCache = SettingsProvider.getDesktopSites().find(url) != null;

            requestItem.setTitle(getString(writeCache ? R.string.cl : R.string.a));
            requestItem.setChecked(writeCache);
            requestItem.setSubtitle(getString(!requestItem.isChecked() ? R.string.a : R.string.cl));
        }

        MenuItem fullScreenItem = findItemById(8);
        if (fullScreenItem != null) {
            fullScreenItem.setChecked(menuState.getPrefsEditor().isFullScreen());
            fullScreenItem.setSubtitle(getString(
                    fullScreenItem.isChecked() ? R.string.kc : R.string.kb,
                    getString(R.string.ac)));
        }

        MenuItem pageInfoItem = findItemById(12);
        if (pageInfoItem != null) {
            pageInfoItem.setVisible(!UrlUtils.isFileUrl(url));
        }

        MenuItem downloadItem = findItemById(14);
        if (downloadItem != null) {
            downloadItem.setVisible(UrlUtils.hasHttpScheme(url));
        }

        MenuItem addToQueueItem = findItemById(15);
        if (addToQueueItem != null) {
            // File URLs count only from Lollipop on; && binds tighter than ||, so a URL passing
            // hasHttpScheme shows the item on any version.
            addToQueueItem.setVisible(UrlUtils.hasHttpScheme(url) ||
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && UrlUtils.isFileUrl(url));
        }

        MenuItem imageItem = findItemById(16);
        if (imageItem != null) {
            imageItem.setChecked(menuState.isImageEnabled());
            imageItem.setSubtitle(getString(
                    imageItem.isChecked() ? R.string.kc : R.string.kb,
                    getString(R.string.a0)));
        }

        MenuItem adblockItem = findItemById(17);
        if (adblockItem != null) {
            PrefsEditor prefs = menuState.getPrefsEditor();
            // Strict mode counts as checked even when the disabled flag is set; the title is je
            // for strict, jf when not disabled and jg otherwise.
            boolean checked = prefs.isAdblockStrict() || !prefs.isAdblockDisabled();

            adblockItem.setTitle(getString(
                    prefs.isAdblockStrict() ? R.string.je : !prefs.isAdblockDisabled() ? R.string.jf : R.string.jg)
            );

            adblockItem.setChecked(checked);
        }

        MenuItem historyItem = findItemById(19);
        if (historyItem != null) {
            historyItem.setChecked(menuState.getHistoryMode() != 0);
            // Only the checked state rewrites the subtitle; history mode 0 keeps the default b_
            // set by createMenuItem.
            if (historyItem.isChecked()) {
                historyItem.setSubtitle(getString(R.string.ke, getString(R.string.b_)));
            }
        }

        MenuItem multiThreadedItem = findItemById(26);
        if (multiThreadedItem != null) {
            String domain = UrlUtils.getDomain(url);
            boolean checked = false;

            // An empty domain skips the site lookup, and a domain without a site entry leaves the
            // item unchecked.
            GalvoBex galvoBex = StringUtils.isEmpty(domain) ? null : SettingsProvider.getSiteConfs().findByDomain(domain);

            if (galvoBex != null) {
                checked = galvoBex.isMultiThreaded();
            }

            multiThreadedItem.setChecked(checked);
            multiThreadedItem.setSubtitle(getString(
                    multiThreadedItem.isChecked() ? R.string.kc : R.string.kb,
                    getString(R.string.rb)));
        }

        MenuItem translateItem = findItemById(27);
        if (translateItem != null) {
            // All four conditions must hold; a URL found in SearchSettings, for example, stays
            // unchecked even with translation enabled in preferences.
            boolean checked = UrlUtils.hasHttpScheme(url)
                    && menuState.getPrefsEditor().isTranslateEnabled()
                    && !SearchSettings.getInstance().contains(url)
                    && PrefsHolder.getDefaultPrefs().getSiteRules().isAllowed(url);

            translateItem.setChecked(checked);
            translateItem.setSubtitle(getString(
                    translateItem.isChecked() ? R.string.kc : R.string.kb,
                    getString(R.string.qy)));
        }

        MenuItem textReflowItem = findItemById(29);
        if (textReflowItem != null) {
            // Any text zoom other than 100 counts as checked, for example 120.
            textReflowItem.setChecked(menuState.getTextZoom() != 100);
            textReflowItem.setVisible(!UrlUtils.isFileUrl(url));
            textReflowItem.setSubtitle(getString(R.string.ke, getString(R.string.rg)));
        }

        MenuItem pageColorItem = findItemById(30);
        if (pageColorItem != null) {
            // The stored value is shifted by one to index R.array.h; a stored 0 or 1 uses the plain
            // title and unchecked state instead of an array entry.
            int index = menuState.getPageColor() - 1;

            if (index <= 0) {
                pageColorItem.setTitle(getString(R.string.nw));
                pageColorItem.setChecked(false);
            } else {
                pageColorItem.setTitle(ArrayUtils.getItem(getContext(), R.array.h, index));
                pageColorItem.setChecked(true);
            }
        }

        MenuItem cookieItem = findItemById(28);
        if (cookieItem != null) {
            cookieItem.setChecked(menuState.getPrefsEditor().isCookieEnabled());
            cookieItem.setSubtitle(getString(
                    !cookieItem.isChecked() ? R.string.kb : R.string.kc,
                    getString(R.string.cd)));
        }

        MenuItem noHtmlItem = findItemById(32);
        if (noHtmlItem != null) {
            noHtmlItem.setVisible(!HtmlUtils.isInternalPage(getContext(), url));
        }

        MenuItem saveOfflineItem = findItemById(23);
        if (saveOfflineItem != null) {
            // Needs cookies enabled as well as the offline-save preference and a URL that passes
            // hasHttpScheme.
            saveOfflineItem.setVisible(menuState.getPrefsEditor().isCookieEnabled()
                    && menuState.getPrefsEditor().isOfflineSaveEnabled()
                    && UrlUtils.hasHttpScheme(url));
        }

        MenuItem viewSourceItem = findItemById(33);
        if (viewSourceItem != null) {
            // Shown only from KitKat on and never on internal pages; item 36 below uses the same
            // test.
            viewSourceItem.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !HtmlUtils.isInternalPage(getContext(), url));
        }

        MenuItem lightThemeItem = findItemById(36);
        if (lightThemeItem != null) {
            lightThemeItem.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !HtmlUtils.isInternalPage(getContext(), url));
        }

        MenuItem darkThemeItem = findItemById(37);
        if (darkThemeItem != null) {
            darkThemeItem.setVisible(!HtmlUtils.isInternalPage(getContext(), url));
        }

        MenuItem darkModeItem = findItemById(38);
        if (darkModeItem != null) {
            darkModeItem.setVisible(!HtmlUtils.isInternalPage(getContext(), url));
            darkModeItem.setChecked(menuState.isDarkMode());
        }
    }

    public final void sendMenuResult() {
        // The keys id and flags travel under the request key menu_result to any listener
        // registered for it on the parent fragment manager.
        Bundle result = new Bundle();

        result.putInt("id", resultId);
        result.putInt("flags", resultFlags);

        getParentFragmentManager().setFragmentResult("menu_result", result);
    }

    /**
     * Checks the item with id 36 when the state is 3 and refreshes it, if that item is visible.
     */
    public void setItemChecked(int state) {
        // Searches the paginated list, so pos is the adapter position; adapter must already exist,
        // which holds once onViewCreated has run.
        int pos = indexOfItemId(36);

        if (pos < 0) {
            return;
        }

        MenuItem item = menuItems.get(pos);

        if (!item.isVisible()) {
            return;
        }

        item.setChecked(state == 3);

        adapter.notifyItemChanged(pos);
    }

    public final void paginateItems(int rows, int columns) {
        // The split reads menuItems itself, so the new list must be built before clearing;
        // clearing first would leave nothing to split.
        List<MenuItem> menuItemList = splitIntoPages(menuItems, rows, columns);
        menuItems.clear();

        menuItems.addAll(menuItemList);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        // Runs in onStart, once the dialog window exists; width and gravity come from the
        // arguments, height wraps the content and the dim behind is 0.2.
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.width = dialogWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = gravity;
        layoutParams.dimAmount = 0.2f;

        layoutParams.windowAnimations = (gravity & Gravity.TOP) == Gravity.TOP ?
                R.style.s : R.style.r;

        window.setAttributes(layoutParams);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rightArrow.setOnClickListener(this::onRightArrowClick);
        leftArrow.setOnClickListener(this::onLeftArrowClick);

        // Settings must be in place before loadMenuItems, and the item count must be final before
        // columns is chosen from it.
        menuState = SettingsProvider.getSettings();
        loadMenuItems();

        // More than five items need two rows; 7 items, for example, give columns 2, 10 slots per
        // page and one page padded with 3 empty items.
        columns = menuItems.size() > 5 ? 2 : 1;

        paginateItems(5, columns);

        // In a horizontal GridLayoutManager the span count is the number of rows, so items fill
        // the rows of one column before moving right.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columns, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);

        ScrollUtils.applyOverScroll(recyclerView);

        adapter = new MenuAdapter(menuItems);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemLongClickListener(this::onItemLongClick);

        // After padding, the size is a multiple of columns * 5, so the division is exact; 13 items
        // with two rows pad to 20 and give 2 pages.
        int pageCount = (int) Math.ceil((((double) menuItems.size()) / (columns * 5)));

        pageIndicator.setIndicatorItemCount(pageCount);
        pageIndicator.setCurrentIndex(0);

        // Snap paging and the page listener are attached only when there is more than one page.
        if (pageCount > 1) {
            PagerHelper pagerHelper = new PagerHelper(1);

            pagerHelper.attachToRecyclerView(recyclerView);
            pagerHelper.setOnPageChangeListener(new PagerHelper.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Divides the position by the slots per page and rounds up: with 10 slots,
                    // position 10 gives page 1 and position 0 gives page 0.
                    int index = (int) Math.ceil(((double) position) / (columns * 5));

                    pageIndicator.setCurrentIndex(index);
                }

                @Override
                public void onPageScrolled(int index) {
                    int page = (int) Math.ceil(((double) index) / (columns * 5));
                    pageIndicator.setCurrentIndex(page);
                }
            });
        }
    }

    private void onRightArrowClick(View view) {
        dismiss();
    }

    private void onLeftArrowClick(View view) {
        // Id 21 has no case in BrowserMenuItems.createMenuItem, so no grid item reports it.
        resultId = 21;
        resultFlags = 1;

        dismiss();
    }

    private void onItemClick(View view, int position) {
        MenuItem item = menuItems.get(position);
        int id = item.getId();

        // Item 9 scrolls to the next page, wrapping around to the first one.
        if (id == 9) {
            int firstCompletelyVisibleItem;

            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                firstCompletelyVisibleItem =
                        ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            } else {
                firstCompletelyVisibleItem = RecyclerView.NO_POSITION;
            }

            // Paging needs a known, fully visible item and more than one page of slots; otherwise
            // the click does nothing and the dialog stays open.
            if (firstCompletelyVisibleItem != RecyclerView.NO_POSITION &&
                    adapter.getItemCount() > (columns * 5)) {
                int currentIndex = pageIndicator.getCurrentIndex() + 1;
                // Moves one page of slots ahead and wraps past the end: with 20 slots and 10 per
                // page, first visible 0 gives 10 and page 1, while first visible 10 gives 20,
                // which wraps to 0 and page 0.
                int position1 = firstCompletelyVisibleItem + (columns * 5);

                if (position1 >= adapter.getItemCount()) {
                    position1 = 0;
                    currentIndex = 0;
                }

                recyclerView.smoothScrollToPosition(position1);
                pageIndicator.setCurrentIndex(currentIndex);

                // Refocuses the window content, passing whether the dialog sits at the bottom
                // edge.
                if (getDialog() != null && getDialog().getWindow() != null) {
                    FocusUtils.requestFocus(getDialog().getWindow().getDecorView(),
                            (gravity & Gravity.BOTTOM) == Gravity.BOTTOM);
                }
            }
        } else {
            resultId = item.getId();
            // A hidden checked item, for example, yields 1 | 4 | 8 = 13.
            resultFlags = 1 |
                    (item.isVisible() ? 0 : 4) |
                    (item.isChecked() ? 8 : 0);

            dismiss();
        }
    }

    private boolean onItemLongClick(View view, int position) {
        MenuItem item = menuItems.get(position);

        resultId = item.getId();
        // Same encoding as a click but with bit 2, so a visible unchecked item gives 2; returning
        // true consumes the long click.
        resultFlags = 2 |
                (item.isVisible() ? 0 : 4) |
                (item.isChecked() ? 8 : 0);

        dismiss();
        return true;
    }

    /**
     * Reorders the items page by page for the horizontal grid, filling the last page with empty items.
     */
    public final List<MenuItem> splitIntoPages(List<MenuItem> elements, int numRows, int numColumns) {
        // Empty or null input gives an immutable empty list, so no page and no padding are
        // produced.
        if (elements == null || elements.isEmpty()) {
            return Collections.emptyList();
        }

        int totalNumOfItem = elements.size();
        int pageMax = numRows * numColumns;
        int totalNumOfPages = (int) Math.ceil((double) totalNumOfItem / pageMax);

        List<MenuItem> pages = new ArrayList<>();

        for (int p = 0; p < totalNumOfPages; p++) {
            for (int r = 0; r < numRows; r++) {
                for (int c = 0; c < numColumns; c++) {
                    // Items are read column by column but emitted row by row: with 5 rows and 2
                    // columns, page 0 becomes 0,5,1,6,2,7,3,8,4,9, which the two-row horizontal
                    // grid shows as 0 to 4 on top and 5 to 9 below.
                    int index = p * pageMax + r + c * numRows;

                    // Slots past the last item get MenuItem.empty(), so every page holds exactly
                    // numRows * numColumns entries.
                    if (index >= totalNumOfItem) {
                        pages.add(MenuItem.empty());
                    } else {
                        pages.add(elements.get(index));
                    }

                }
            }
        }
        return pages;
    }

    /**
     * Returns the first item with the id, or null; loadMenuItems relies on null for ids the
     * settings leave out.
     */
    public final MenuItem findItemById(int id) {
        for (MenuItem item : menuItems) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Index counterpart of findItemById, -1 when absent; once the list is paginated the index
     * equals the adapter position.
     */
    public final int indexOfItemId(int id) {
        for (int idx = 0, len = menuItems.size(); idx < len; idx++) {
            MenuItem item = menuItems.get(idx);

            if (item.getId() == id) {
                return idx;
            }
        }
        return -1;
    }
}
