/*
 * onMeasure and onLayout apply the same wrapping rule to the children, counting margins: a child
 * joins the current row unless it would pass the right padding edge while the row already holds a
 * child. onMeasure sums row heights into the measured height. onLayout places each child and
 * rebuilds allViews, so allViews is current only after a layout pass. Each child gets the shared
 * click listener during layout. The generate methods supply the MarginLayoutParams that both
 * passes cast to.
 */
package com.brileno.internpool;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, starting a new row when one does not fit. allViews holds the
 * rows of the last layout; a tapped child is reported to the OnItemClickListener.
 */
public class XCFlowLayout extends ViewGroup {
	/**
	 * Holds the rows from the last onLayout in child order. It is cleared and rebuilt on each
	 * pass.
	 */
	public List<List<View>> allViews = new ArrayList<List<View>>();
	private OnItemClickListener listener;
	/**
	 * One shared listener. It reads listener at click time, so a listener set later still takes
	 * effect, and taps do nothing while it is null.
	 */
	private OnClickListener childClick = new OnClickListener() {
		public void onClick(View v) {
			if (listener != null) listener.onItemClick(v);
		}
	};

	public interface OnItemClickListener {
		void onItemClick(View view);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The full given width becomes the measured width, whatever the spec mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int room = width - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0, lineHeight = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// Width and height here include margins.
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than room on its own row instead of
			// leaving an empty row. Example: with room 300 and children 120 wide, the third wraps,
			// since 240 + 120 = 360 > 300.
			if (lineWidth + w > room && lineWidth > 0) {
				height += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += w;
			lineHeight = Math.max(lineHeight, h);
		}
		// Adds the last row, which the loop never closes. With no children, the height is just the
		// padding.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		// An EXACTLY height wins. Otherwise the summed rows are used, even past an AT_MOST limit.
		setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		allViews.clear();
		List<View> line = new ArrayList<View>();
		// x + w > right is the same test as onMeasure's lineWidth + w > room when the laid-out
		// width equals the measured width, so rows match the measured height.
		int right = getWidth() - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x + w > right && line.size() > 0) {
				allViews.add(line);
				line = new ArrayList<View>();
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// The child's box is offset by its left and top margins, while w and h reserve the
			// margin space.
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
			// Set on every layout, replacing any click listener the child already had.
			child.setOnClickListener(childClick);
			line.add(child);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		// Closes the final row. Nothing is added when there are no children.
		if (line.size() > 0) allViews.add(line);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// XML children get margin attributes this way, which the casts in onMeasure and onLayout
		// require.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params get wrap_content and zero margins.
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
