/*
 * A horizontal pager that gives each child this view's full size, places child i at x = i × width
 * and pages by scrolling. Touches are intercepted once a drag passes the touch slop, followed with
 * scrollBy, then settled by fling speed or on the nearest page through a Scroller that
 * computeScroll advances. mCurScreen holds the target page, and every snap or switch reports it to
 * the PageListener.
 */
package com.drabedex.android.character.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动翻页的控件: 每个子View为一屏, 宽度与本控件相同, 依次横向排列.
 */
public class RollingCycle extends ViewGroup {

	/** 超过此速度(像素/秒)即翻到上一屏或下一屏 **/
	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private float mLastMotionX;
	private PageListener pageListener;

	public RollingCycle(Context context) {
		this(context, null);
	}

	public RollingCycle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces every child to exactly this view's measured size, whatever its own layout params
		// ask for.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// GONE children are not laid out but keep their slot, so the screen index always
				// equals the child index.
				child.layout(i * width, 0, (i + 1) * width, height);
			}
		}
		// After a size change with no animation running, jumps to the current page at the new
		// width; for example, page 2 at 480 px wide scrolls to 960.
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			// A touch that lands during an animation is taken at once, so the user can catch the
			// moving page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向拖动超过touch slop时接管事件(子View为GridView时也能翻页)
			if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				// Moving the anchor here keeps the slop distance from being applied as a jump on
				// the first drag step.
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			releaseVelocityTracker();
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// ACTION_DOWN已在onInterceptTouchEvent中记录
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			mVelocityTracker.addMovement(event);
		}
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward the next page; the
			// drag itself is not bounded, and the page is clamped only when it snaps on release.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// Velocity is in pixels per second and positive for a rightward fling: 800 goes back
			// one page, -800 goes forward one, and 300 settles on the nearest page.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 滑到离当前位置最近的一屏.
	 */
	private void snapToDestination() {
		int width = getWidth();
		if (width == 0) {
			snapToScreen(mCurScreen);
		} else {
			// Rounds to the nearest page: at width 480, scrollX 250 gives (250+240)/480 = 1, while
			// 230 gives 0. A zero width keeps the current page and avoids dividing by zero.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	/**
	 * 滑到第whichScreen屏 (限制在[0, 子View数-1]), 并通知监听器.
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is two milliseconds per pixel, so a 480 px snap takes 960 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		mCurScreen = whichScreen;
		invalidate();
		if (pageListener != null) {
			pageListener.page(whichScreen);
		}
	}

	/**
	 * 切换到第screen屏, anim为false时立即跳转.
	 */
	public void switchScreen(int screen, boolean anim) {
		if (anim) {
			snapToScreen(screen);
			return;
		}
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		// Cancels any running snap so that computeScroll does not pull the view back toward the
		// old target.
		mScroller.abortAnimation();
		mCurScreen = screen;
		scrollTo(screen * getWidth(), 0);
		if (pageListener != null) {
			pageListener.page(screen);
		}
	}

	public int getCurrentScreen() {
		return mCurScreen;
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's position and asks for another draw until the
		// animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public interface PageListener {
		public void startPlayer(boolean isBaseOfHand, boolean isPlayerHand);

		public void removePlayer(boolean isRemove);

		public void page(int page_num);
	}
}
