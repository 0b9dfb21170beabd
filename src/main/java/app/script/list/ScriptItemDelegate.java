/*
 * Binds ScriptItem values into list rows. Each row's title is the script name after
 * UrlUtils.getHostAndPath, drawn at half opacity when the script is disabled. The summary line is
 * hidden and a row background is set. View holders are created from a plain row layout.
 */
package app.script.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.picker.rows.ClickableRowAdapter;

import lib.ui.holder.ItemViewHolder;
import lib.ui.item.RowLayout;
import lib.common.ui.util.ResUtils;
import lib.ui.util.ViewHelper;
import app.webutil.UrlUtils;

import via.mod.R;

public class ScriptItemDelegate extends ClickableRowAdapter<ScriptItem> {
  @Override
  public void onBindViewHolder(core.kit.ui.holder.ViewHolder holder, ScriptItem paramScriptItem) { ItemViewHolder paramHolder = (ItemViewHolder) holder;
    super.bindListeners(paramHolder, paramScriptItem);
    TextView textView = (TextView)paramHolder.findView(RowLayout.TITLE_ID);
    // The row shows the converted text, but the diff callback and removeScriptItem still compare
    // the full, unconverted name.
    String str = UrlUtils.getHostAndPath(paramScriptItem.getName());
    textView.setText(str);
    // disabled entries are dimmed
    float f = 1.0F;
    if (!paramScriptItem.getEnabled())
      f = 0.5F; 
    // Alpha is set on every bind, including back to 1, because a recycled view may still carry 0.5
    // from an earlier disabled item.
    textView.setAlpha(f);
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
