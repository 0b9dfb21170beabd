/*
 * Holds the sync settings. The name, type, options and target are fixed at construction, while the
 * content flags and auto-sync can change later. The content flags form a bit set, so 64 | 16 = 80
 * selects bookmarks and settings. The copy constructor reuses the other config's ServerAccount
 * object and copies the two mutable fields.
 */
package app.ui.protection.config;

/**
 * The own-server sync setup: a name, a type, option bits, the target account, which content
 * goes (flags 64 bookmarks, 16 settings, 32 custom filters) and whether it syncs by itself.
 */
public class SyncConfig {
    private final String name;
    private final int type;
    private final int options;
    private final ServerAccount target;
    private int contentFlags;
    private boolean autoSync;

    public SyncConfig(String name, int type, int options, ServerAccount target) {
        this.name = name;
        this.type = type;
        this.options = options;
        this.target = target;
    }

    public SyncConfig(SyncConfig other) {
        this(other.name, other.type, other.options, other.target);
        this.contentFlags = other.contentFlags;
        this.autoSync = other.autoSync;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getOptions() {
        return options;
    }

    /**
     * The target is returned as Object, and callers cast it back to ServerAccount.
     */
    public Object getTarget() {
        return target;
    }

    public int getContentFlags() {
        return contentFlags;
    }

    public void setContentFlags(int contentFlags) {
        this.contentFlags = contentFlags;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }
}
