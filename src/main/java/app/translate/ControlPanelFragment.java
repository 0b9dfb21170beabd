/*
 * Manages a control panel that can sit at the top or bottom of its parent and forwards button
 * clicks to a Listener. The clicks call play/pause, next, previous and repeat. The ck button swaps
 * the panel between top and bottom gravity and rotates its arrow to match. The title text can be
 * copied with a long press. setTitle must be called only after onViewCreated has found the title
 * view.
 */
package app.translate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import lib.kit.ui.util.UiUtils;

import via.mod.R;

public class ControlPanelFragment extends GravityFragment {

    public static final String TAG = ControlPanelFragment.class.getSimpleName();
    public Listener listener;

    /**
     * Static accessors let the anonymous click listener reach the listener field and the toggle
     * through the outer instance.
     */
    public static Listener getListener(ControlPanelFragment controlPanelFragment) {
        return controlPanelFragment.listener;
    }

    public static void toggleFromStatic(ControlPanelFragment controlPanelFragment) {
        controlPanelFragment.animateToggle();
    }

    /**
     * Copies only non-empty titles, but returns true in every case, so the long press is always
     * consumed.
     */
    private boolean onTitleLongClick(View view) {
        String string = titleView.getText().toString();
        if (!string.isEmpty()) {
            UiUtils.copyText(requireContext(), string, R.string.w5);
        }
        return true;
    }

    public TextView titleView;

    /**
     * Fires onRepeat at most once and then drops the listener, so later clicks do nothing until
     * setListener is called again.
     */
    @Override
    public void H1() {
        if (listener != null) {
            listener.onRepeat();
            listener = null;
        }
        super.H1();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public  void onClick(View view) {
                // With no listener, every button is ignored, the ck toggle included.
                if (ControlPanelFragment.getListener(ControlPanelFragment.this) == null) {
                    return;
                }
                int id = view.getId();
                if (id == R.id.es) {
                    ControlPanelFragment.getListener(ControlPanelFragment.this).onPlayPause();
                }  else if (id == R.id.f7) {
                    ControlPanelFragment.getListener(ControlPanelFragment.this).onNext();
                }  else if (id == R.id.f5) {
                    ControlPanelFragment.getListener(ControlPanelFragment.this).onPrevious();
                }
                else if (id == R.id.ek) {
                    ControlPanelFragment.getListener(ControlPanelFragment.this).onRepeat();
                }
                else if (id == R.id.ck) {
                    ControlPanelFragment.toggleFromStatic(ControlPanelFragment.this);
                }
            }
        };
        view.findViewById(R.id.es).setOnClickListener(onClickListener);
        view.findViewById(R.id.f7).setOnClickListener(onClickListener);
        view.findViewById(R.id.f5).setOnClickListener(onClickListener);
        view.findViewById(R.id.ek).setOnClickListener(onClickListener);
        view.findViewById(R.id.ck).setOnClickListener(onClickListener);

        // Sets the arrow's starting angle with the same rule animateToggle uses: 0 degrees when
        // bottom gravity (80) is set, 180 otherwise.
        view.findViewById(R.id.ck).setRotation((this.gravity & 80) == 80 ? 0.0f : 180.0f);

        this.titleView = (TextView) view.findViewById(R.id.eq);
        this.titleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view2) {
                return ControlPanelFragment.this.onTitleLongClick(view2);
            }
        });
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c, parent, false);
    }

    public final void animateToggle() {
        // Swap between top and bottom gravity, then rotate the toggle arrow to match.
        int newGravity = this.gravity;
        // 48 is Gravity.TOP and 80 is Gravity.BOTTOM, and -49 and -81 clear those bits. For
        // example, 49 (top, horizontally centred) becomes (49 & -49) | 80 = 81. A gravity with
        // neither bit set stays unchanged.
        if ((newGravity & 48) == 48) {
            newGravity = (newGravity &  -49) | 80;
        } else if ((newGravity & 80) == 80) {
            newGravity = (newGravity &  -81) | 48;
        }
        this.setGravity(newGravity);
        // Without a view, only the gravity changes and the arrow is left alone.
        if (getView() != null) {
            ViewCompat.animate(getView().findViewById(R.id.ck)).rotation((newGravity & 80) == 80 ? 0.0f : 180.0f).setDuration(240L).start();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty title clears the text rather than showing "null" or leaving the old title.
     */
    public void setTitle(String title) {
        if (((title == null) || title.isEmpty())) {
            this.titleView.setText(null);
        } else {
            this.titleView.setText(title);
        }
    }

    public interface Listener {
        void onNext();

        void onPrevious();

        void onRepeat();

        void onPlayPause();
    }
}
