/*
 * Compares an old and a new item list for RecyclerView diffing, adding rules for RuleItem and
 * ScriptItem on top of the inherited ones. Items of different classes never match. Identity uses
 * the pattern or name, and content uses the full equals, so a toggled flag counts as a changed
 * row, not a moved one. Other types fall back to the base callback.
 */
package app.script.list;

import lib.base.ObjectHelper;
import app.checklist.ItemDiffCallback;

import java.util.List;

public class ScriptDiffCallback extends ItemDiffCallback {
  public ScriptDiffCallback(List<?> paramList1, List<?> paramList2) {
    super(paramList1, paramList2);
  }
  
  @Override
  public boolean areContentsTheSame(int paramInt1, int paramInt2) {
    Object object1 = oldItems.get(paramInt1);
    Object object2 = newItems.get(paramInt2);
    // This check comes first so the casts below are safe: once the classes are equal, object2 has
    // the same type as object1.
    if (object1.getClass() != object2.getClass())
      return false; 
    if (object1 instanceof RuleItem)
      return object1.equals(object2); 
    if (object1 instanceof ScriptItem)
      return object1.equals(object2); 
    return super.areContentsTheSame(paramInt1, paramInt2);
  }
  
  @Override
  public boolean areItemsTheSame(int paramInt1, int paramInt2) {
    Object object1 = oldItems.get(paramInt1);
    Object object2 = newItems.get(paramInt2);
    if (object1.getClass() != object2.getClass())
      return false; 
    // rules are identified by their pattern, scripts by their name
    String str1;
    String str2;
    if (object1 instanceof RuleItem) {
      str1 = ((RuleItem)object1).getPattern();
      str2 = ((RuleItem)object2).getPattern();
    } else {
      if (!(object1 instanceof ScriptItem))
        return super.areItemsTheSame(paramInt1, paramInt2);
      str1 = ((ScriptItem)object1).getName();
      str2 = ((ScriptItem)object2).getName();
    } 
    return ObjectHelper.equals(str1, str2);
  }
}
