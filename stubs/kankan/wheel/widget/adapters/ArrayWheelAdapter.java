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

	public Context getContext() {
		return context;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) return null;
		T item = items[index];
		return item == null ? "" : item.toString();
	}

	/** Builds the row for items[index]; null when index is out of range. */
	public View getItem(int index, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) return null;
		View v = inflate(itemResource, parent);
		TextView text = findText(v);
		if (text != null) text.setText(getItemText(index));
		return v;
	}

	/** Placeholder row, shown by WheelView when the array is empty. */
	public View getEmptyItem(ViewGroup parent) {
		return inflate(emptyItemResource, parent);
	}

	private View inflate(int layoutId, ViewGroup parent) {
		if (layoutId == 0) return new TextView(context);
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	private TextView findText(View v) {
		if (itemTextResource != 0) {
			View t = v.findViewById(itemTextResource);
			if (t instanceof TextView) return (TextView) t;
		}
		return v instanceof TextView ? (TextView) v : null;
	}
}
