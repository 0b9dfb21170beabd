/*
 * Binds RuleItem values into rows of a recycler list. onCreateViewHolder builds a bare row layout
 * and wraps it in a holder. onBindViewHolder runs for each position: it wires the click listeners
 * through the base adapter, shows the rule pattern as the title, hides the summary line and sets
 * the row background.
 */
package app.script.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ui.picker.rows.ClickableRowAdapter;

import lib.ui.holder.ItemViewHolder;
import lib.ui.item.RowLayout;
import lib.common.ui.util.ResUtils;
import lib.ui.util.ViewHelper;

import via.mod.R;

public class RuleItemDelegate extends ClickableRowAdapter<RuleItem> {
  @Override
  public void onBindViewHolder(core.kit.ui.holder.ViewHolder holder, RuleItem paramRuleItem) { ItemViewHolder paramHolder = (ItemViewHolder) holder;
    super.bindListeners(paramHolder, paramRuleItem);
    paramHolder.setText(RowLayout.TITLE_ID, paramRuleItem.getPattern());
    paramHolder.setVisible(RowLayout.SUMMARY_ID, false);
    ViewHelper.setBackground(paramHolder.rootView, ResUtils.getDrawable(paramHolder.getContext(), R.drawable.p));
  }
  
  @Override
  public ItemViewHolder onCreateViewHolder(Context paramContext, ViewGroup paramViewGroup) {
    LinearLayout layout = new RowLayout(paramContext);
    layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
    return new ItemViewHolder(layout);
  }
}
