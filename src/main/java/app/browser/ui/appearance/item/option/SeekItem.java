/*
 * Copies the slider settings from the builder and keeps the current value as its only changeable
 * state, so the card's summary follows setValue.
 */
package app.browser.ui.appearance.item.option;

import java.util.Locale;

/** A slider option: its card shows the value in its format, or the default's label. */
public class SeekItem extends ListItem {
    private final int min;
    private final int max;
    private final int defaultValue;
    private final String defaultLabel;
    private final String format;
    private int value;

    SeekItem(Builder builder) {
        super(builder);
        min = builder.min;
        max = builder.max;
        defaultValue = builder.defaultValue;
        defaultLabel = builder.defaultLabel;
        format = builder.format;
        value = builder.value;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    /**
     * Not clamped: a value outside min..max is stored as given.
     */
    public void setValue(int value) {
        this.value = value;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getSummary() {
        // Example with format "%d%%": value 80 gives "80%", and with defaultLabel(0, "Off") a
        // value of 0 gives "Off". The default locale decides the digits.
        return value == defaultValue && defaultLabel != null ? defaultLabel : String.format(Locale.getDefault(), format, value);
    }
}
