/*
 * Settings row describing an integer slider from min to max in steps of step, with conversion from
 * stored values to SeekBar progress.
 */
package app.ui.picker.rows;

import lib.ui.list.ListItem;

public class SeekItem extends ListItem {

	public String label;
	public int current;
	public int min;
	public int max;
	public int step;
	/**
	 * A value of 0 or less turns off the description scaling in SeekRowAdapter.
	 */
	public int textScale;

	public SeekItem(int id, String title, String description, String label, int current, int min, int max, int step, int displayTextScale) {
		super(id, title, description);
		this.label = label;
		this.current = current;
		this.min = min;
		this.max = max;
		this.step = step;
		this.textScale = displayTextScale;
	}

	public int getTextScale() {
		return textScale;
	}

	/**
	 * SeekRowAdapter uses the summary as a String.format pattern for the value.
	 */
	public String getFormat() {
		return getSummary();
	}

	public int getMin() {
		return min;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Example: min 50, max 200 and step 10 give 15 steps; integer division drops any remainder.
	 */
	public int getSteps() {
		return ((max - min) / step);
	}

	/**
	 * With the same numbers, current 120 gives progress 7; a value between steps is rounded down.
	 */
	public int getProgress() {
		return ((current - min) / step);
	}

	public int getStep() {
		return step;
	}
}
