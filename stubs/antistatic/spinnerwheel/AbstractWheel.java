/*
 * Stand-in for the spinner-wheel library's wheel picker, which no registry here serves.
 * A small working widget: it shows the item before the chosen one, the chosen one and the one
 * after it; tapping the item above or below turns the wheel one step, wrapping round when cyclic.
 * Layouts use it by this name, so it is a plain (not abstract) view here.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public class AbstractWheel extends LinearLayout {

	private final TextView[] rows = new TextView[3];
	private ArrayWheelAdapter<?> adapter;
	private int current;
	private boolean cyclic;
	private boolean allItemsVisible;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new TextView(context);
			rows[i].setGravity(Gravity.CENTER);
			rows[i].setPadding(0, 12, 0, 12);
			addView(rows[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		rows[1].setTypeface(Typeface.DEFAULT_BOLD);
		rows[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(current - 1);
			}
		});
		rows[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentItem(current + 1);
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		current = 0;
		refresh();
	}

	public void setAllItemsVisible(boolean allItemsVisible) {
		this.allItemsVisible = allItemsVisible;
		refresh();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		refresh();
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		current = index;
		refresh();
	}

	public int getCurrentItem() {
		return current;
	}

	private void refresh() {
		for (int i = 0; i < rows.length; i++) {
			rows[i].setText(textAt(current + i - 1));
			rows[i].setAlpha(i == 1 || allItemsVisible ? 1f : 0.4f);
		}
	}

	private CharSequence textAt(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return "";
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		}
		CharSequence text = adapter.getItemText(index);
		return text == null ? "" : text;
	}
}
