/*
 * Lays child views out as equal-size pages in one horizontal row and lets the user swipe between
 * them, settling on whole pages. Page size, gap and vertical offset come from constructor
 * arguments or custom XML attributes; one page step is CHILD_WIDTH + CHILD_SPACE pixels of
 * horizontal scroll. onInterceptTouchEvent decides when a horizontal drag is taken from the
 * children, onTouchEvent follows the finger with scrollBy and on release picks a page by fling
 * speed or position, and snapToScreen animates there through the Scroller, which computeScroll
 * advances each frame. The chosen page index goes to the OnItemSelectedListener.
 */
package cn.solrelin.entertainment.killer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import cn.solrelin.entertainment.killer.OnItemSelectedListener;
import cn.solrelin.util.EMConstant;

/**
 * ViewGroup 重绘方法：onLayout来摆放子控件，onMeasure摆放自身
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * snapToScreen starts it, computeScroll reads positions from it, and a new touch stops it.
	 */
	private Scroller mScroller;
	/**
	 * Obtained on the first touch event of a gesture and recycled on ACTION_UP.
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page shown or being snapped to; each measure pass scrolls to it.
	 */
	private int mCurScreen;
	private int mDefaultScreen = 0;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Compared with the velocity computed over 1000 ms, so it is in pixels per second.
	 */
	private int SNAP_VELOCITY = 380;// 这个值越小要求灵敏度越高

	private int CHILD_WIDTH;// 子view的宽度
	private int CHILD_HEIGHT;// 子view的高度
	/**
	 * Gap in pixels between neighbouring pages.
	 */
	private int CHILD_SPACE;

	public final static String ATTR_CHILD_WIDTH = "child_width";
	public final static String ATTR_CHILD_HEIGHT = "child_height";
	public final static String ATTR_CHILD_SPACE = "child_space";
	public final static String ATTR_OFFSET = "offset";
	public final static String ATTR_SCALE = "is_scale";
	
	private int OFFSET_VERTICAL;// 偏移量
	

	/**
	 * Set by onInterceptTouchEvent and put back to REST on UP and CANCEL.
	 */
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Minimum horizontal travel, in pixels, before a move counts as a drag.
	 */
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;// 上次触摸的纵坐标
	
	private OnItemSelectedListener mListener;

	public ScrollLayout(Context context) {
		// The null attrs skip attribute parsing, so the page size is set here to the full display.
		this(context, null);
         
        DisplayMetrics dm = getResources().getDisplayMetrics(); 
		CHILD_WIDTH = dm.widthPixels;
		CHILD_HEIGHT = dm.heightPixels;
		CHILD_SPACE = 0;
	}
	
	public ScrollLayout(Context mContext, int iChildWidth, int iChildHeight,
			int iChildSpace) {
		this(mContext, null);
		// Sizes are used as given, without density scaling.
		CHILD_WIDTH = iChildWidth;
		CHILD_HEIGHT = iChildHeight;
		CHILD_SPACE = iChildSpace;
	}
	
	public ScrollLayout(Context mContext, int iChildWidth, int iChildHeight,
			int iChildSpace,int iOffSet) {
		this(mContext, null);
		CHILD_WIDTH = iChildWidth;
		CHILD_HEIGHT = iChildHeight;
		CHILD_SPACE = iChildSpace;
		OFFSET_VERTICAL = iOffSet;
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		if (attrs != null) {
			
			DisplayMetrics dm = getResources().getDisplayMetrics();  
			
			// Each value falls back to the display size or 0 when its attribute is absent, and the
			// sizes are scaled by density below.
			CHILD_WIDTH = attrs.getAttributeIntValue(EMConstant.NAMESPACE, ATTR_CHILD_WIDTH,
					dm.widthPixels);

			CHILD_HEIGHT = attrs.getAttributeIntValue(EMConstant.NAMESPACE, ATTR_CHILD_HEIGHT,
					dm.heightPixels);

			CHILD_SPACE = attrs.getAttributeIntValue(EMConstant.NAMESPACE, ATTR_CHILD_SPACE,
					0);
			
			OFFSET_VERTICAL = attrs.getAttributeIntValue(EMConstant.NAMESPACE, ATTR_OFFSET, 0);
			
			float density = 0;
			boolean bScale = attrs.getAttributeBooleanValue(EMConstant.NAMESPACE, ATTR_SCALE, false);
			// With is_scale, sizes are given for a 320-pixel short side: a 720 × 1280 screen gives
			// 720 / 320 = 2.25, so a child_width of 200 becomes 450. Otherwise the system density
			// is used.
			if(bScale){			
				if (dm.heightPixels < dm.widthPixels) {
					density = (float) dm.heightPixels / 320;
				} else {
					density = (float) dm.widthPixels / 320;
				}
			}else{
				density = dm.density;
			}
			
			CHILD_HEIGHT = (int) (CHILD_HEIGHT * density);
			CHILD_WIDTH = (int) (CHILD_WIDTH * density);
			
			OFFSET_VERTICAL = (int) (OFFSET_VERTICAL * density);
		}
	}
	
	/**
	 * The listener gets the page index from snapToScreen and scrollToScreen.
	 */
	public void setOnItemSelectedListener(OnItemSelectedListener mListener) {
		this.mListener = mListener;
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mCurScreen = mDefaultScreen;
		
		if (mListener != null) {
			mListener.onItemSelected(mCurScreen);
 		}

		// Used by onInterceptTouchEvent to tell a drag from a tap.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every layout pass places the pages, so a page added later is placed too.
		// The first child is centred horizontally and the rest follow to its right. Width 480
		// with CHILD_WIDTH 300 gives childLeft 90.
		int childLeft = (getWidth() - CHILD_WIDTH) / 2;
		// Pages are centred vertically, then moved down by OFFSET_VERTICAL: height 800,
		// CHILD_HEIGHT 400 and offset 20 give top 220.
		int childTop = (getHeight() - CHILD_HEIGHT) / 2+OFFSET_VERTICAL;
		int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			// A GONE child takes no slot, so the next visible page moves into its place.
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = CHILD_WIDTH;
				childView.layout(childLeft, childTop, childLeft
						+ childWidth, CHILD_HEIGHT + childTop);

				// Each page starts one step after the previous: width 300 and space 20 put page 1
				// at 410 when page 0 is at 90.
				childLeft += (childWidth + CHILD_SPACE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Pages are sized from fields, not from the parent, so the view itself must be given an
		// exact width and height; any other mode throws.
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		final int count = getChildCount();

		// AT_MOST lets a child measure smaller than a page, but onLayout still gives it the full
		// page box.
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(CHILD_WIDTH,
				MeasureSpec.AT_MOST);
		int childHightMeasureSpec = MeasureSpec.makeMeasureSpec(CHILD_HEIGHT,
				MeasureSpec.AT_MOST);

		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(childWidthMeasureSpec, childHightMeasureSpec);
		}

		// Keeps the current page in view after every measure: page 2 with width 300 and space 20
		// scrolls to 640.
		scrollTo(mCurScreen * (CHILD_WIDTH + CHILD_SPACE), 0);
	}

	/**
	 * 手指离开屏幕后，根据手指移动情况调用
	 */
	public void snapToDestination() {
		int screenWidth = CHILD_WIDTH + CHILD_SPACE;
		// Rounds the scroll position to the nearest page: with step 320 and scrollX 500, (500 +
		// 160) / 320 = 2.
		int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	public void snapToScreen(int whichScreen) {
		// get the valid layout page
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// When already exactly on the target page, nothing happens and the listener is not called.
		if (getScrollX() != ((CHILD_WIDTH + CHILD_SPACE) * whichScreen)) {
			final int delta = (CHILD_WIDTH + CHILD_SPACE) * whichScreen
					- getScrollX();
			// Duration in milliseconds is twice the distance: a 320-pixel move takes 640 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math
					.abs(delta) * 2);
			// Set as the animation starts, so getCurScreen already returns the target while it
			// runs.
			mCurScreen = whichScreen;
			
			if (mListener != null) {
				mListener.onItemSelected(mCurScreen);
	 		}
			invalidate(); // Redraw the layout
			
		}
	}

	/**
	 * Jumps without animation and calls the listener even when the page is unchanged.
	 */
	public void scrollToScreen(int whichScreen) {
		// get the valid layout page
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		if (mListener != null) {
			mListener.onItemSelected(mCurScreen);
 		}
		scrollTo((CHILD_WIDTH + CHILD_SPACE) * mCurScreen, 0);
	}

	

	public int getCurScreen() {
		return mCurScreen;
	}
	
	public void setCurScreen(int iWitchScreen) {
		 // Stores the index as given, then animates to it through snapToScreen.
		 mCurScreen = iWitchScreen;
		 snapToScreen(iWitchScreen);
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, applies its position and requests another frame, which keeps
		// the snap moving until it finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 处理用户手指在屏幕上的滑动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event of the gesture is recorded so ACTION_UP can compute fling speed.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Touching during a snap stops it where it is, and the finger takes over from there.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which raises scrollX toward later
			// pages.
			int deltaX = (int) (mLastMotionX - x);
			
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			// Units of 1000 give pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();

			// The mCurScreen bounds keep a fling from passing either end; such a fling falls
			// through to snapToDestination.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {// 快速向右拖动，往左翻
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY
					&& mCurScreen < getChildCount() - 1) {// 快速向左拖动，往右翻
				snapToScreen(mCurScreen + 1);
			} else {// 移动的不算快
				snapToDestination();
			}

			if (mVelocityTracker != null) {
				// Recycled so the next gesture obtains a fresh tracker.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}

			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A drag taken away settles on the nearest page.
			snapToDestination();
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return true;
	}

	/**
	 * 拦截主要方法：onInterceptTouchEvent
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// 拦截当用户手指在滑动屏幕时
		final int action = ev.getAction();
		// Once a drag is recognised, every further move is taken from the children without
		// checking again.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (mTouchState != TOUCH_STATE_REST)) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch landing while a snap still runs is intercepted at once, so the user can
			// catch the moving pages.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE :
			// Only horizontal distance from the down point counts, so vertical moves never start a
			// drag.
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// Returning true sends this and later events of the gesture to onTouchEvent instead of the
		// child.
		intercept = mTouchState != TOUCH_STATE_REST;
		return intercept;
	}

}
