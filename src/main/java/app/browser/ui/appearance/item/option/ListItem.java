/*
 * Builds the designer's option cards through one Builder that collects the settings of all three
 * kinds. build() picks the subclass from the kind fixed by the factory method, and each subclass
 * copies only the fields it uses. The base keeps id, icon, title and summary; the last three are
 * public and can be changed after construction. The paired factory and setter names are aliases
 * that reach the same code.
 */
package app.browser.ui.appearance.item.option;

import android.graphics.drawable.Drawable;

/**
 * One option card of the home page designer's strip: a slider (SeekItem), a switch (ActionItem)
 * or a plain row (SectionItem), each made with a Builder.
 */
public abstract class ListItem {
    private final int id;
    public Drawable icon;
    public String title;
    public String summary;

    protected ListItem(Builder builder) {
        id = builder.id;
        icon = builder.icon;
        title = builder.title;
        summary = builder.summary;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Kind 0 makes a SeekItem, 1 an ActionItem and 2 a SectionItem; seekBuilder, actionBuilder and
     * simpleBuilder below forward to these three.
     */
    public static Builder seek(int id) {
        return new Builder(id, 0);
    }

    public static Builder toggle(int id) {
        return new Builder(id, 1);
    }

    public static Builder section(int id) {
        return new Builder(id, 2);
    }

    public static Builder seekBuilder(int id) {
        return seek(id);
    }

    public static Builder actionBuilder(int id) {
        return toggle(id);
    }

    public static Builder simpleBuilder(int id) {
        return section(id);
    }

    /** Builds any of the three kinds; each setter has the names both editors use. */
    public static class Builder {
        final int id;
        final int kind;
        Drawable icon;
        String title;
        String summary;
        /**
         * Slider settings, read only by SeekItem. By default the range is 0 to 100, the value is 0
         * and the format is "%d"; defaultValue -1 with a null label means no value is replaced by
         * a label.
         */
        int min;
        int max = 100;
        int value;
        int defaultValue = -1;
        String defaultLabel;
        String format = "%d";
        /**
         * Switch texts as [title, summary], read only by ActionItem; until textOn or textOff is
         * called they are two nulls, so that state's title and summary come out null.
         */
        String[] textOn = new String[2];
        String[] textOff = new String[2];
        boolean checked;

        Builder(int id, int kind) {
            this.id = id;
            this.kind = kind;
        }

        public Builder label(String title) {
            this.title = title;
            return this;
        }

        public Builder title(String title) {
            return label(title);
        }

        public Builder setTitle(String title) {
            return label(title);
        }

        public Builder summary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setSummary(String summary) {
            return summary(summary);
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            return icon(icon);
        }

        /**
         * There is no check that min is at most max, or that value lies in the range; SeekItem
         * stores them as given.
         */
        public Builder range(int min, int max) {
            this.min = min;
            this.max = max;
            return this;
        }

        public Builder setRange(int min, int max) {
            return range(min, max);
        }

        public Builder value(int value) {
            this.value = value;
            return this;
        }

        public Builder setValue(int value) {
            return value(value);
        }

        /** At this value the slider shows label instead of its number. */
        public Builder defaultLabel(int value, String label) {
            defaultValue = value;
            defaultLabel = label;
            return this;
        }

        public Builder format(String format) {
            this.format = format;
            return this;
        }

        public Builder setFormat(String format) {
            return format(format);
        }

        public Builder textOn(String title, String summary) {
            // Each call stores a new array, so earlier calls are not changed through it.
            textOn = new String[]{title, summary};
            return this;
        }

        public Builder setCheckedTexts(String title, String summary) {
            return textOn(title, summary);
        }

        public Builder textOff(String title, String summary) {
            textOff = new String[]{title, summary};
            return this;
        }

        public Builder setUncheckedTexts(String title, String summary) {
            return textOff(title, summary);
        }

        public Builder checked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setChecked(boolean checked) {
            return checked(checked);
        }

        public ListItem build() {
            // Any kind other than 0 or 1 falls to SectionItem; the builder can be built again, and
            // each call gives a new item from its current settings.
            return kind == 0 ? new SeekItem(this) : kind == 1 ? new ActionItem(this) : new SectionItem(this);
        }
    }
}
