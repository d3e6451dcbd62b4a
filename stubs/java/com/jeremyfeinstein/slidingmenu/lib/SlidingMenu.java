// Stand-in for the SlidingMenu library: a FrameLayout holding the content (above) and the menu
// (behind), the menu shown over the left part of the content, leaving the behind offset
// uncovered; a tap there hides it again.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private View content;
	private View menu;
	private boolean showing;
	private int shadowWidth;
	private Drawable shadow;
	private int behindOffset;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setClickable(true);
		menu.setVisibility(showing ? VISIBLE : GONE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = behindOffset;
		addView(view, params);
	}

	/** Sets the side the menu comes from; the stand-in's menu is always on the left. */
	public void setMode(int mode) {
	}

	/** Sets where a drag may open the menu; the stand-in opens only through toggle(). */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Sets the shadow width from a dimension resource. */
	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/** Sets the shadow drawn at the menu's edge. */
	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** Sets the behind offset (content width left uncovered) from a dimension resource. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	/** Sets how much the content dims while the menu shows. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** Sets the shadow of a right-hand menu, which the stand-in never has. */
	public void setSecondaryShadowDrawable(int resId) {
	}

	/** Toggles the menu. */
	public void toggle() {
		showing = !showing;
		if (menu != null) {
			menu.setVisibility(showing ? VISIBLE : GONE);
		}
		if (content != null) {
			content.setAlpha(showing ? 1 - fadeDegree : 1);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (showing && menu != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= menu.getRight()) {
			toggle();
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showing && menu != null && shadow != null) {
			shadow.setBounds(menu.getRight(), 0, menu.getRight() + shadowWidth, getHeight());
			shadow.draw(canvas);
		}
	}
}
