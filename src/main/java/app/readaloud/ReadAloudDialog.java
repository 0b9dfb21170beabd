/*
 * Shows the sentences of the first task the controller lists, highlights the one being read, and
 * sends play, pause and seek requests through ReadAloudActions; only the speech rate goes straight
 * to the player. The controller's listener feeds task updates into selectSentence and
 * updatePlayIcon. Clicks, long clicks, step taps and seek bar drags go out as actions or settings
 * changes. Four fields carry the shared state: currentTaskId picks the task, currentPosition is
 * the highlighted row, pendingPosition holds a run of step taps still being collected, and
 * suppressUntil gates auto-scrolling.
 */
package app.readaloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import lib.support.ui.adapter.BaseRecyclerAdapter;
import lib.support.ui.adapter.ItemFactories;
import lib.support.ui.adapter.ItemHolder;
import lib.support.ui.adapter.SimpleRecyclerAdapter;
import lib.common.ui.util.FocusUtils;
import lib.kit.ui.util.UiUtils;

import app.core.SettingsProvider;
import app.browser.common.base.BaseFragment;
import app.browser.common.style.AnimationUtils;
import app.browser.data.prefs.AppSettings;

import app.browser.common.util.IntentUtils;
import app.url.util.ScrollUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import via.mod.R;

/**
 * 朗读对话框：显示当前任务的句子列表，控制播放、前后跳转与语速。
 */
public class ReadAloudDialog extends BaseFragment {

    /**
     * Main-thread handler that carries only the delayed applyPendingSeek here, so clearing it with
     * a null token drops any pending step jump.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ReadAloudController controller;

    /**
     * Highlighted row. It starts at 0 and can point past the list end while stepping forward, so
     * every reader checks it against adapter.getItemCount().
     */
    public int currentPosition;
    public RecyclerView recyclerView;
    public BaseRecyclerAdapter<String> adapter;

    /**
     * Id of the task on screen, set by loadCurrentTask; every task lookup, seek and listener match
     * goes through it, and lookups see null until it is set.
     */
    public String currentTaskId = null;
    public ReadAloudListener listener;

    // 在此时刻（elapsedRealtime）之前不自动滚动到当前句；拖动列表时为 -1。
    public long suppressUntil;

    public AppSettings settings;
    // 连续点击前进/后退时累积的目标位置，延迟后统一跳转。
    public int pendingPosition = -1; // < 0 时，忽略

    public static ReadAloudDialog newInstance() {
        return new ReadAloudDialog();
    }

    @Override
    public void A1(Bundle savedInstanceState) {
        super.A1(savedInstanceState);

        // onViewCreated and both listeners read these two fields, so they must be assigned before
        // the view is built.
        controller = ReadAloudManager.getInstance(requireContext());
        settings = SettingsProvider.getInstance();
    }

    @Override
    public View E1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.i, container, false);
    }

    @Override
    public void H1() {
        // Cancels any delayed applyPendingSeek so it cannot seek after this point, then
        // unregisters the listener added in onViewCreated.
        handler.removeCallbacksAndMessages(null);
        controller.removeListener(listener);

        super.H1();
    }

    /**
     * Always takes the first task in the controller's list, not getCurrentTask. It sets
     * currentTaskId before any seek can use it.
     */
    public final void loadCurrentTask() {
        List<ReadAloudTask> tasks = controller.getTasks();
        if (tasks.isEmpty()) {
            setEmptyState(true);
            return;
        }

        ReadAloudTask task = tasks.get(0);
        boolean playing = !task.isFinished() && task.isPlaying();
        updatePlayIcon(playing);
        currentTaskId = task.getTaskId();

        if (task.getSentences() != null) {
            adapter.setItems(new ArrayList<>(task.getSentences()));

            // A smooth scroll is used here. If the task's index equals currentPosition (0 at
            // first), selectSentence returns early, but the freshly bound rows still show the
            // highlight because onBindItem compares with currentPosition.
            selectSentence(task.getCurrentIndex(), false);
        }

        // A null sentence list skips setItems, so the adapter keeps its earlier rows, but the
        // empty state still hides them.
        setEmptyState(task.getSentences() == null || task.getSentences().isEmpty());
    }

    /**
     * With no view it does nothing. When empty, it shows the first view and hides the controls
     * container and the sentence list; otherwise it does the reverse.
     */
    public final void setEmptyState(boolean isEmpty) {
        View view = getView();
        if (view == null) return;

        view.findViewById(R.id.er).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.cr).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.db).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        int maxWidth = FocusUtils.dpToPx(requireContext(), 450f);
        int maxHeight = FocusUtils.dpToPx(requireContext(), 600f);

        int screenWidth = FocusUtils.getScreenWidth(requireContext()) * 4 / 5;

        // Both sizes are capped by four fifths of the screen width. For a 1000 px wide screen at
        // 2x density this gives 800 against a 900 px cap, so 800 wide, and min(800, 1200) = 800
        // high.
        int finalWidth = Math.min(screenWidth, maxWidth);
        int finalHeight = Math.min(screenWidth, maxHeight);

        // When not shown as a dialog there is no window to size, so the sizes are computed and
        // then dropped.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        getDialog().getWindow().setLayout(finalWidth, finalHeight);
    }

    /**
     * With ignorePlayOnError true the call can only pause, never start playback. With no task for
     * currentTaskId it does nothing.
     */
    public final void togglePlayback(boolean ignorePlayOnError) {
        ReadAloudTask task = controller.getTask(currentTaskId);
        if (task == null) return;

        if (task.isPlaying()) {
            // Pause is sent with a null task id instead of currentTaskId.
            ReadAloudActions.pause(requireContext(), null);
        } else if (!ignorePlayOnError) {
            // A task whose index has run off the end is rewound to the first sentence; otherwise
            // play would start past the list.
            if (task.isFinished()) task.setCurrentIndex(0);
            ReadAloudActions.play(requireContext(), task.getTaskId());
        }
    }

    private void onPlayClicked(View view) {
        togglePlayback(false);
    }

    private void onBackClicked(View view) {
        stepBackward();
    }

    private void onForwardClicked(View view) {
        stepForward();
    }

    private void onOpenExternalClicked(View view) {
        Intent intent = IntentUtils.getSpeechSettingsIntent();
        try {
            // Passing true pauses a playing task and never starts one, so reading stops before the
            // settings screen opens. An exception from either call ends in the toast.
            togglePlayback(true);
            startActivity(intent);
        } catch (Exception e) {
            UiUtils.showToast(requireContext(), R.string.wc);
        }
    }

    private void onSpeedLabelClicked(View ignoredView) {
        LinearLayout container = requireView().findViewById(R.id.cr);
        // 在语速条与其他控件之间切换显示
        boolean toSpeed = container.findViewById(R.id.dd).getVisibility() == View.GONE;

        // On the way to speed mode, the label turns bold and accent-coloured, the seek bar fades
        // in and every other child is hidden. On the way back, the label returns to normal and all
        // children except the seek bar fade in.
        for (int i = 0, len = container.getChildCount(); i < len; i++) {
            View kid = container.getChildAt(i);
            int id = kid.getId();

            if (id == R.id.f_) {
                TextView tv = (TextView) kid;
                tv.setTypeface(toSpeed ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                Context ctx = requireContext();
                int color = toSpeed ? AnimationUtils.getAccentColor(ctx) : AnimationUtils.getSecondaryTextColor(ctx);
                tv.setTextColor(color);
            } else if ((toSpeed && id == R.id.dd) || (!toSpeed && id != R.id.dd)) {
                kid.setVisibility(View.VISIBLE);
                kid.setAlpha(0f);

                // Shown children start at alpha 0, so each switch replays a 200 ms fade-in.
                ViewCompat.animate(kid).
                        alpha(1f).
                        setDuration(200).
                        start();
            } else {
                kid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The highlight moves only by re-binding rows, because onBindItem compares each position with
     * currentPosition.
     */
    public final void selectSentence(int position, boolean immediately) {
        if (position == currentPosition) return;
        int old = currentPosition;

        currentPosition = position;
        // Re-binding the old row drops its bold and accent. An old index outside the list, for
        // example past the end after stepping forward, is skipped.
        if (old >= 0 && old < adapter.getItemCount())
            adapter.notifyItemChanged(old);

        if (currentPosition >= 0 && currentPosition < adapter.getItemCount()) {
            adapter.notifyItemChanged(currentPosition);
            // Scrolling waits until suppressUntil has passed and is blocked while it is -1 during
            // a drag. After applyPendingSeek sets 0, any positive elapsedRealtime passes.
            if (suppressUntil >= 0 && SystemClock.elapsedRealtime() > suppressUntil) {
                // Posting defers the scroll until after the current message, so it follows the
                // notify calls above.
                recyclerView.post(immediately ? this::scrollToCurrentPosition :
                        this::smoothScrollToCurrentPosition);
            }
        }
    }

    private void scrollToCurrentPosition() {
        recyclerView.scrollToPosition(currentPosition);
    }

    private void smoothScrollToCurrentPosition() {
        recyclerView.smoothScrollToPosition(currentPosition);
    }

    /**
     * Uses the same icon and string pair as the notification's play/pause action. Does nothing
     * before the view exists.
     */
    public final void updatePlayIcon(boolean playing) {
        View view = getView();
        if (view == null) return;

        ImageView playButton = view.findViewById(R.id.c_);
        playButton.setImageResource(playing ? R.drawable.cq : R.drawable.cs);

        int resId = playing ? R.string.fz : R.string.g0;
        playButton.setContentDescription(Y0(resId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.db);
        Context ctx = requireContext();

        // Padding, line mode and colour are set on every bind. A recycled row therefore never
        // keeps the bold or accent of a previously selected sentence.
        adapter = new SimpleRecyclerAdapter<String>(ItemFactories.textItem(), Collections.emptyList()) {

            @Override
            public void onItemViewCreated(View item) {
                TextView view = (TextView) item;
                view.setGravity(Gravity.CENTER);
            }

            @Override
            public void onBindItem(ItemHolder holder, String sentence, int position) {
                TextView view = (TextView) holder.itemView;

                view.setText(sentence);

                boolean selected = position == currentPosition;
                view.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

                int dp16 = FocusUtils.dpToPx(requireContext(), 16f);
                int dp8 = FocusUtils.dpToPx(requireContext(), 8f);
                view.setPadding(dp16, dp8, dp16, dp8);

                view.setSingleLine(false);

                Context ctx = holder.getContext();
                int color = selected ? AnimationUtils.getAccentColor(ctx) : AnimationUtils.getTextColor(ctx);
                view.setTextColor(color);

            }
        };

        adapter.setOnItemClickListener(this::onSentenceClicked);
        adapter.setOnItemLongClickListener(this::onSentenceLongClicked);

        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));

        ScrollUtils.applyEdgeEffect(recyclerView);
        ScrollUtils.applyScrollBar(recyclerView);

        // With no item animator, notifyItemChanged re-binds a row in place, without a change
        // animation.
        recyclerView.setItemAnimator(null);

        recyclerView.setAdapter(adapter);
        // 拖动列表时暂停自动滚动，停下 3 秒后再恢复
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A drag sets -1 to stop auto-scrolling. Only the idle state that follows a drag
                // starts the 3000 ms window, because idle after a programmatic or already-timed
                // scroll returns early at the != -1 check.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (suppressUntil != -1) return;
                        suppressUntil = SystemClock.elapsedRealtime() + 3000L;
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        suppressUntil = -1;
                        break;
                }
            }
        });

        listener = new ReadAloudListener() {
            @Override
            public void onTaskUpdated(ReadAloudTask task) {
                // Only updates for the task on screen move the highlight, and it jumps without
                // animation.
                if (currentTaskId != null &&
                        currentTaskId.equals(task.getTaskId())) {

                    // While a run of step taps is pending, updates are ignored so they do not pull
                    // the highlight back before applyPendingSeek runs.
                    if (pendingPosition < 0) selectSentence(task.getCurrentIndex(), true);
                }

                if (getView() == null) return;

                // Finished and playing are checked together, since a task whose index has run off
                // the end can still carry playing = true.
                boolean playing = !task.isFinished() && task.isPlaying();
                updatePlayIcon(playing);
            }
        };
        controller.addListener(listener);

        view.findViewById(R.id.cc).setOnClickListener(this::onBackClicked);
        view.findViewById(R.id.c1).setOnClickListener(this::onForwardClicked);
        view.findViewById(R.id.c_).setOnClickListener(this::onPlayClicked);
        view.findViewById(R.id.cg).setOnClickListener(this::onOpenExternalClicked);

        TextView label = view.findViewById(R.id.f_);
        SeekBar seekBar = view.findViewById(R.id.dd);

        ScrollUtils.applySeekBarStyle(seekBar);

        label.setOnClickListener(this::onSpeedLabelClicked);

        // Progress 0..13 maps to speed (progress + 1) * 0.25, so 0.25x to 3.5x in quarter steps;
        // progress 3 gives 1.00x.
        seekBar.setMax(13);
        float speed = settings.getSpeechRate();
        // Reverse of that mapping, truncated and kept at least 0. For example, 1.1x gives (int)
        // 4.4 - 1 = 3, so the bar shows 1.00x while the label shows the stored 1.10x. SeekBar caps
        // values above 13 at max.
        int progress = (int) (speed / 0.25f) - 1;
        progress = Math.max(0, progress);
        seekBar.setProgress(progress);
        label.setText(String.format(Locale.ROOT, "%.2fx", speed));

        SeekBar.OnSeekBarChangeListener l = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Dragging only updates the label; nothing is saved until the touch ends.
                float speed = (progress + 1) * 0.25f;
                label.setText(String.format(Locale.ROOT, "%.2fx", speed));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the rate is saved to settings and pushed to the player. If the task
                // is playing, a seek to the highlighted sentence is sent again.
                float speed = (seekBar.getProgress() + 1) * 0.25f;
                settings.setSpeechRate(speed);
                controller.getPlayer().setSpeechRate(speed);

                ReadAloudTask task = controller.getTask(currentTaskId);
                if (task != null && task.isPlaying()) seekToSentence(currentPosition);
            }
        };
        seekBar.setOnSeekBarChangeListener(l);

        loadCurrentTask();
    }

    private boolean onSentenceLongClicked(View ignoredView, int position) {
        // 每次长按，3 秒内不自动滚动
        suppressUntil = SystemClock.elapsedRealtime() + 3000L;

        ReadAloudTask task = controller.getTask(currentTaskId);
        // A missing task or an out-of-range position gives a null sentence for copyText.
        String sentence = task == null ? null : task.getSentence(position);

        Context ctx = requireContext();
        UiUtils.copyText(ctx, sentence, R.string.w5);

        return true;
    }

    private void onSentenceClicked(View ignoredView, int position) {
        seekToSentence(position);
    }

    /**
     * Every jump to a sentence goes through here. It does not change currentPosition; the
     * highlight moves only through selectSentence or the listener.
     */
    public final void seekToSentence(int position) {
        ReadAloudActions.seekTo(requireContext(), currentTaskId, position);
    }

    /**
     * Runs 300 ms after the last step tap. It sends a single seek for the whole run of taps.
     */
    public final void applyPendingSeek() {
        ReadAloudTask task = controller.getTask(currentTaskId);

        if (task == null || task.getSentences() == null || task.getSentences().isEmpty())
            return;

        // Zero lifts any drag or long-press suppression, so the next selectSentence scrolls to the
        // sentence.
        suppressUntil = 0L;

        // Clamps the target to the list. For example, with 10 sentences and pendingPosition 11, p
        // = min(9, 11) = 9.
        int p = Math.min(task.getSentences().size() - 1, pendingPosition);
        p = Math.max(0, p);

        seekToSentence(p);

        // Resetting to -1 lets the listener move the highlight again.
        pendingPosition = -1;
    }

    /**
     * Debounce window in milliseconds between the last step tap and the seek.
     */
    private final static int DELAY = 300;

    /**
     * Repeated taps accumulate and each tap restarts the delay. From row 8 of 10, three taps give
     * 9, 10 and 11; the highlight shows only on 9, since 10 and 11 are past the list, and the seek
     * lands on 9.
     */
    public final void stepForward() {
        if (pendingPosition < 0) pendingPosition = currentPosition;
        selectSentence(++pendingPosition, true);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::applyPendingSeek, DELAY);
    }

    public final void stepBackward() {
        if (pendingPosition < 0) pendingPosition = currentPosition;
        // Backward steps stop at 0, so extra taps at the top keep the target at 0.
        selectSentence(pendingPosition = Math.max(0, pendingPosition - 1), true);

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::applyPendingSeek, DELAY);
    }
}
