// Stand-in for the android-wheel library's (kankan.wheel) ArrayWheelAdapter: builds one row View per array item for WheelView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {
	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;
	private int emptyItemResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int layoutId) {
		itemResource = layoutId;
	}

	public void setItemTextResource(int textViewId) {
		itemTextResource = textViewId;
	}

	public void setEmptyItemResource(int layoutId) {
		emptyItemResource = layoutId;
	}

	public int getItemsCount() {
		return items.length;
	}

	/** Builds the row for items[index]: the item layout with the item's text in its text view. */
	public View getItem(int index, ViewGroup parent) {
		// An out-of-range index throws here, unlike the library, which returns null.
		View v = LayoutInflater.from(context).inflate(itemResource, parent, false);
		((TextView) v.findViewById(itemTextResource)).setText(String.valueOf(items[index]));
		return v;
	}

	/** Placeholder row, shown by WheelView when the array is empty. */
	public View getEmptyItem(ViewGroup parent) {
		return LayoutInflater.from(context).inflate(emptyItemResource, parent, false);
	}
}
