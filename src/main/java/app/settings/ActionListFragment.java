/*
 * Builds a settings screen as one RecyclerView that shows, through a ConcatAdapter, a short list
 * of switch and link rows followed by a single row of slider buttons. Row clicks write boolean
 * settings into the shared AppSettings instance and redraw that row, while the link row navigates
 * away instead. Tapping a button opens ItemPickerFragment with the action stored for that button.
 * A fragment result listener registered just before that navigation writes the picked id back and
 * then removes itself. A long press shows a confirm dialog titled by ActionTitles whose confirm
 * runs the same editor path, and a strong swipe over the buttons counts as button 5 or 6.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.alert.ConfirmDialog;
import lib.common.ui.builder.ViewBuilder;
import app.core.prefs.ActionConfig;
import app.browser.data.prefs.AppSettings;
import app.error.WebViewErrorFragment;
import app.list.Item;
import app.list.ItemAdapter;
import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.url.util.HintUtils;
import app.url.widget.SliderView;
import lib.common.ui.util.FocusUtils;
import app.utils.NavigationUtils;
import lib.common.ui.util.ResUtils;
import app.widget.SeekFrameLayout;
import app.widget.ToolbarView;

import via.mod.R;

import java.util.ArrayList;
import java.util.List;

public class ActionListFragment extends BaseFragment {

    /**
     * Shared settings object: rows are built from its current values and clicks and picker results
     * write straight back into it.
     */
    public final AppSettings settings = SettingsProvider.getInstance();

    @Override
    public void setupToolbar(ToolbarView toolbar) {
        super.setupToolbar(toolbar);
        HintUtils.setTitle(toolbar, R.string.qw);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // The first number of each Item is its type, which is the key onItemClick switches on;
        // rows given a boolean show it as their switch state, while type 3 has none and behaves as
        // a link.
        List<Item> children = new ArrayList<>();
        children.add(new Item(1, Y0(R.string.c7),
                settings.isOption1()));
        children.add(new Item(2, Y0(R.string.xo),
                settings.isOption2()));
        children.add(new Item(4, Y0(R.string.h0), Y0(R.string.h1),
                settings.isOption4()));
        children.add(new Item(3, Y0(R.string.kp)));


        ItemAdapter itemAdapter = new ItemAdapter(children);
        // The lambda captures itemAdapter so onItemClick can redraw the clicked row on that same
        // adapter.
        itemAdapter.setOnItemClickListener((view, position, item) -> onItemClick(itemAdapter, view, position, item));

        ButtonsAdapter buttonsAdapter = new ButtonsAdapter(new ButtonsAdapter.OnButtonListener() {
            @Override
            public void onClick(int buttonId) {
                onActionClick(buttonId);
            }

            @Override
            public void onLongClick(int buttonId) {
                showConfirmDialog(buttonId);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // With no item animator, notifyItemChanged rebinds a row in place instead of running the
        // default change animation.
        recyclerView.setItemAnimator(null);
        // Item rows come first and the single buttons row is appended after them.
        recyclerView.setAdapter(new ConcatAdapter(itemAdapter, buttonsAdapter));
    }

    private void onItemClick(ItemAdapter itemAdapter, View view, int position, Item item) {
        switch (item.getType()) {
            case 1:
                settings.setOption1(item.getValue());
                break;
            case 2:
                settings.setOption2(item.getValue());
                break;
            case 3:
                NavigationUtils.navigateTo(this, WebViewErrorFragment.class);
                // Returning here skips notifyItemChanged, since navigating changes no stored
                // value; the default case skips it for the same reason.
                return;
            case 4:
                settings.setOption4(item.getValue());
                break;
            case 5:
                // Read, change one field, then save the whole config back, so the other fields of
                // the stored config stay as they were.
                ActionConfig config = settings.getActionConfig();
                config.setItem(item.getValue());
                settings.saveActionConfig(config);
                break;
            default:
                return;
        }
        // Redraws the row so its switch matches the value just stored.
        itemAdapter.notifyItemChanged(position);
    }

    private void onActionClick(int buttonId) {
        openEditor(buttonId);
    }

    /**
     * Looks up the action stored for button 0 to 6; any other id keeps action 0. For example,
     * tapping button 2 while getState2 returns 7 passes 7 to the picker's arguments. The result
     * listener must be registered before navigating so the picker's result reaches this fragment,
     * and its lambda captures buttonId so the result goes to the button that was tapped.
     */
    public final void openEditor(int buttonId) {
        int action = 0;
        switch (buttonId) {
            case 0:
                action = settings.getState0();
                break;
            case 1:
                action = settings.getState1();
                break;
            case 2:
                action = settings.getState2();
                break;
            case 3:
                action = settings.getState3();
                break;
            case 4:
                action = settings.getState4();
                break;
            case 5:
                action = settings.getState5();
                break;
            case 6:
                action = settings.getState6();
                break;
        }
        // Passing this as the lifecycle owner ties the listener to this fragment; registering
        // again under the same key replaces any earlier listener.
        getParentFragmentManager().setFragmentResultListener(ItemPickerFragment.RESULT_KEY, this,
                (requestKey, result) -> onResult(buttonId, requestKey, result));
        NavigationUtils.navigateTo(this, ItemPickerFragment.class, ItemPickerFragment.createArguments(action, true));
    }

    private void onResult(int buttonId, String requestKey, Bundle result) {
        // A result without an "id" entry is read as 0, and a buttonId outside 0 to 6 stores
        // nothing.
        int newAction = result.getInt("id", 0);
        switch (buttonId) {
            case 0:
                settings.applyAction0(newAction);
                break;
            case 1:
                settings.applyAction1(newAction);
                break;
            case 2:
                settings.applyAction2(newAction);
                break;
            case 3:
                settings.applyAction3(newAction);
                break;
            case 4:
                settings.applyAction4(newAction);
                break;
            case 5:
                settings.applyAction5(newAction);
                break;
            case 6:
                settings.applyAction6(newAction);
                break;
        }
        // Removing the listener after one result keeps a later result under the same key from
        // being routed to this buttonId; each openEditor call registers a new one.
        getParentFragmentManager().clearFragmentResultListener(ItemPickerFragment.RESULT_KEY);
    }

    /**
     * Uses the same state lookup as openEditor, so the dialog title names the action the button
     * holds now. getTitle throws for states it has no title for, such as 21 to 23. Confirming
     * calls onActionClick, which opens the picker for the same button.
     */
    public final void showConfirmDialog(int buttonId) {
        int state = 0;
        switch (buttonId) {
            case 0:
                state = settings.getState0();
                break;
            case 1:
                state = settings.getState1();
                break;
            case 2:
                state = settings.getState2();
                break;
            case 3:
                state = settings.getState3();
                break;
            case 4:
                state = settings.getState4();
                break;
            case 5:
                state = settings.getState5();
                break;
            case 6:
                state = settings.getState6();
                break;
        }
        final ConfirmDialog dialog = new ConfirmDialog(requireActivity(), ActionTitles.getTitle(requireContext(), state),
                R.string.a6, () -> onActionClick(buttonId));
        dialog.show();
    }

    /**
     * Adapter for exactly one row, built from a tip text above a slider of five buttons, with
     * every button and swipe event passed to the listener. The listener may be null, and each
     * callback checks for that before use.
     */
    public static class ButtonsAdapter extends RecyclerView.Adapter<ButtonsAdapter.ButtonsHolder> {

        /**
         * Generated once per process and set on the container so onBindViewHolder can find it
         * again inside the row.
         */
        public static final int CONTAINER_ID = FocusUtils.newId();

        public final OnButtonListener listener;

        public ButtonsAdapter(OnButtonListener listener) {
            this.listener = listener;
        }

        private void onButtonClick(int action, View view) {
            if (listener != null) listener.onClick(action);
        }

        private boolean onButtonLongClick(int action, View view) {
            if (listener != null) listener.onLongClick(action);
            // Returning true consumes the long press, so a normal click does not also fire when
            // the finger lifts.
            return true;
        }

        // A strong swipe over the buttons triggers action 5 or 6 depending on its direction
        private void onSeek(float position, boolean fromUser) {
            if(listener == null) return;
            if (!fromUser) return;
            // The 0.8 limit is inclusive. For example, a position of 0.9 sends action 5, -0.85
            // sends 6, and 0.5 sends nothing; moves not made by the user are ignored.
            if (Math.abs(position) < 0.8) return;
            final int action = position > 0 ? 5 : 6;
            listener.onClick(action);
        }

        @NonNull
        @Override
        public ButtonsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Layout is a vertical LinearLayout holding the tip text and then this container,
            // which wraps the SliderView at the height of R.dimen.b.
            SeekFrameLayout container = new ViewBuilder<>(new SeekFrameLayout(context), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .id(CONTAINER_ID)
                    .build();

            SliderView buttons = new ViewBuilder<>(new SliderView(context), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ResUtils.dimenPx(context, R.dimen.b)))
                    .build();

            container.addView(buttons);

            TextView tip = new ViewBuilder<>(new TextView(new ContextThemeWrapper(context, R.style.a7)),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .margin(1, 16, 10, 16, 10)
                    .apply(v -> v.setText(R.string.wh))
                    .build();

            LinearLayout linearLayout = new ViewBuilder<>(new LinearLayout(context),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    .apply(v -> v.setOrientation(LinearLayout.VERTICAL))
                    .build();

            linearLayout.addView(tip);
            linearLayout.addView(container);

            return new ButtonsHolder(linearLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull ButtonsHolder holder, int position) {
            // Pairs SliderView's five button view ids, by position, with button ids 0 to 4. Ids 5
            // and 6 come only from swipes in onSeek. This needs SliderView to contain a view for
            // each of the five ids.
            final int[] buttonIds = new int[]{SliderView.BUTTON_ID_1, SliderView.BUTTON_ID_2, SliderView.BUTTON_ID_3,
                    SliderView.BUTTON_ID_4, SliderView.BUTTON_ID_5};
            final int[] buttons = new int[]{0, 1, 2, 3, 4};
            for (int i = 0; i < 5; i++) {
                View button = holder.itemView.findViewById(buttonIds[i]);
                // Copied into a local because the loop counter i is not effectively final and
                // cannot be captured by the lambdas.
                int button_id = buttons[i];
                button.setOnClickListener(v -> onButtonClick(button_id, v));
                button.setOnLongClickListener(v -> onButtonLongClick(button_id, v));
            }
            SeekFrameLayout frameLayout = holder.itemView.findViewById(CONTAINER_ID);
            frameLayout.setInterceptTouchEvent(true);
            // Listeners are set on each bind, so a rebound row always calls this adapter's
            // listener.
            frameLayout.setOnSeekListener((position1, fromUser) -> onSeek(position1, fromUser));
        }

        @Override
        public int getItemCount() {
            // The adapter always reports one row, so ConcatAdapter places it after all item rows.
            return 1;
        }


        public static class ButtonsHolder extends RecyclerView.ViewHolder {

            public ButtonsHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        public interface OnButtonListener {
            void onClick(int action);

            void onLongClick(int action);
        }
    }


}
