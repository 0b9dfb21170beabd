/*
 * Holds one script entry: a display name, a file path that may be null or empty, and an enabled
 * flag. Equality and hashing cover all three fields.
 */
package app.script.list;

import lib.base.ObjectHelper;

public class ScriptItem {
  public String name;
  
  public String path;
  
  public boolean enabled;
  
  public ScriptItem(String paramString1, String paramString2, boolean paramBoolean) {
    name = paramString1;
    path = paramString2;
    enabled = paramBoolean;
  }
  
  @Override
  public boolean equals(Object paramObject) {
    boolean bool = true;
    if (this == paramObject)
      return true; 
    if (paramObject == null || ScriptItem.class != paramObject.getClass())
      return false; 
    if (enabled != ((ScriptItem)paramObject).enabled || 
      !ObjectHelper.equals(name, ((ScriptItem)paramObject).name) || !ObjectHelper.equals(path, ((ScriptItem)paramObject).path))
      bool = false; 
    return bool;
  }
  
  public boolean getEnabled() {
    return enabled;
  }
  
  public String getName() {
    return name;
  }
  
  public String getPath() {
    return path;
  }
  
  @Override
  public int hashCode() {
    return ObjectHelper.hash(new Object[] { name, path, Boolean.valueOf(enabled) });
  }
  
  /**
   * The list screen calls this to disable an entry whose file is missing and to re-enable it
   * otherwise. Because the flag is part of equals and hashCode, an item held in a hashed
   * collection must not be toggled.
   */
  public void setEnabled(boolean paramBoolean) {
    enabled = paramBoolean;
  }
}
