// Stand-in for the Android-PullToRefresh library's base view: a vertical layout holding the
// refreshable view. A drag past a threshold at the top (start) or bottom (end), or setRefreshing(),
// calls the listener when the mode allows it; onRefreshComplete() ends the refreshing state.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		BOTH, DISABLED, PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float downY;
	private boolean pulled;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		// Only the refreshable view is added; the library's view also adds loading header and
		// footer layouts.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setRefreshing() {
		if (mode != Mode.DISABLED && !refreshing) {
			refreshing = true;
			if (listener != null) {
				listener.onRefresh(this);
			}
		}
	}

	/** Ends the refreshing state. */
	public void onRefreshComplete() {
		// This only clears the flag; the library's version also resets its loading layout and
		// scrolls back.
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulled = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !pulled) {
			float dy = ev.getY() - downY;
			float threshold = 60 * getResources().getDisplayMetrics().density;
			boolean fromStart = dy > threshold && isReadyForPullStart()
					&& (mode == Mode.BOTH || mode == Mode.PULL_FROM_START);
			boolean fromEnd = dy < -threshold && isReadyForPullEnd()
					&& (mode == Mode.BOTH || mode == Mode.PULL_FROM_END);
			if (fromStart || fromEnd) {
				pulled = true;
				setRefreshing();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
