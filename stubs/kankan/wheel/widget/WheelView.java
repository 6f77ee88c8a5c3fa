// Stand-in for the android-wheel library's (kankan.wheel) WheelView: a plain vertical list of tappable items instead of a spinning wheel.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends LinearLayout {
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Replaces the rows with one child per adapter item (or the empty placeholder row). */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		adapter = viewAdapter;
		removeAllViews();
		if (adapter == null) return;
		int count = adapter.getItemsCount();
		if (count == 0) {
			addView(adapter.getEmptyItem(this));
			return;
		}
		for (int i = 0; i < count; i++) {
			final int index = i;
			View row = adapter.getItem(i, this);
			row.setClickable(true);
			// Tapping a row selects it here; the library's wheel selects by scrolling and passes
			// taps to its clicking listeners.
			row.setOnClickListener(v -> setCurrentItem(index));
			addView(row);
		}
		if (currentItem >= count) currentItem = 0;
		markSelected();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Selects item index; out-of-range indexes and the current index are ignored. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (index < 0 || index >= count || index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		markSelected();
		for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
			l.onChanged(this, old, index);
		}
	}

	private void markSelected() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == currentItem);
		}
	}
}
