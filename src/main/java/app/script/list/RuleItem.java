/*
 * Holds one pattern rule with two flags: whether it is active and whether the user may edit it.
 * Equality and hashing cover the pattern and both flags, so list diffing treats a rule whose
 * pattern or flag changed as changed content.
 */
package app.script.list;

import lib.base.ObjectHelper;

public class RuleItem {
  public String pattern;
  
  public boolean editable;
  
  public boolean enabled;
  
  public RuleItem(String paramString, boolean paramBoolean1, boolean paramBoolean2) {
    pattern = paramString;
    enabled = paramBoolean1;
    editable = paramBoolean2;
  }
  
  @Override
  public boolean equals(Object paramObject) {
    boolean bool = true;
    if (this == paramObject)
      return true; 
    // This is an exact class match rather than instanceof, so a subclass instance never equals a
    // RuleItem, and the casts below always succeed.
    if (paramObject == null || RuleItem.class != paramObject.getClass())
      return false; 
    if (enabled != ((RuleItem)paramObject).enabled || editable != ((RuleItem)paramObject).editable || 
      !ObjectHelper.equals(pattern, ((RuleItem)paramObject).pattern))
      bool = false; 
    return bool;
  }
  
  public boolean getEditable() {
    return editable;
  }
  
  public boolean getEnabled() {
    return enabled;
  }
  
  public String getPattern() {
    return pattern;
  }
  
  @Override
  public int hashCode() {
    return ObjectHelper.hash(new Object[] { pattern, Boolean.valueOf(enabled), Boolean.valueOf(editable) });
  }
}
