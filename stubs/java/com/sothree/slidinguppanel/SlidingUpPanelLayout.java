// Stand-in for SlidingUpPanelLayout: a layout whose first child is the main content and whose second
// child is a panel at the bottom, collapsed to the panel height (68dp unless animated to another value
// by getSlidePanelAnimation) or expanded to its full measured height. A tap or a vertical swipe on the
// drag view (on the visible panel when none is set) expands or collapses it at once.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

public class SlidingUpPanelLayout extends ViewGroup {
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);
    }

    private static final int DEFAULT_PANEL_HEIGHT_DIP = 68;

    private final int mTouchSlop;
    private int mPanelHeight;
    private boolean mExpanded;
    private View mDragView;
    private PanelSlideListener mPanelSlideListener;
    private boolean mTracking;
    private float mDownY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPanelHeight = Math.round(DEFAULT_PANEL_HEIGHT_DIP * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void collapsePane() {
        setExpanded(false);
    }

    /**
     * An animator (not started) that moves the collapsed panel height from one value to another, in
     * pixels.
     */
    public ValueAnimator getSlidePanelAnimation(int fromHeight, int toHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPanelHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        return animator;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setExpanded(boolean expanded) {
        if (mExpanded == expanded) {
            return;
        }
        // In this stub the panel jumps to its new state at the next layout, while the library
        // slides it there with an animation.
        mExpanded = expanded;
        requestLayout();
        View panel = getPanel();
        if (mPanelSlideListener != null && panel != null) {
            // Only the end offsets 1 and 0 reach the listener here, once per change, while the
            // library calls onPanelSlide at each step of the slide.
            mPanelSlideListener.onPanelSlide(panel, expanded ? 1f : 0f);
            if (expanded) {
                mPanelSlideListener.onPanelExpanded(panel);
            } else {
                mPanelSlideListener.onPanelCollapsed(panel);
            }
        }
    }

    // ---- touch: tap or vertical swipe on the drag view ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = isOnDragView(ev.getX(), ev.getY());
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mTracking) {
                    float dy = ev.getY() - mDownY;
                    // In this stub the panel moves only when the finger lifts, judged by the total
                    // vertical distance from the down event, while in the library it follows the
                    // finger during the drag.
                    if (dy < -mTouchSlop) {
                        setExpanded(true);
                    } else if (dy > mTouchSlop) {
                        setExpanded(false);
                    } else {
                        setExpanded(!mExpanded);
                    }
                }
                mTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        return handled || mTracking;
    }

    private boolean isOnDragView(float x, float y) {
        View target = mDragView != null ? mDragView : getPanel();
        if (target == null || target.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        target.getDrawingRect(rect);
        try {
            offsetDescendantRectToMyCoords(target, rect);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return rect.contains((int) x, (int) y);
    }

    // ---- measuring and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In this stub any measure mode is taken as the size, while the library throws
        // IllegalStateException when the width or height is not exact.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childHeightSpec;
            if (i == 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, innerHeight - mPanelHeight), MeasureSpec.EXACTLY);
            } else {
                int lpHeight = child.getLayoutParams().height;
                if (lpHeight == LayoutParams.MATCH_PARENT) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
                } else if (lpHeight == LayoutParams.WRAP_CONTENT) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
                } else {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
                }
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childTop;
            if (i == 0) {
                childTop = top;
            } else {
                int shown = mExpanded ? child.getMeasuredHeight() : Math.min(mPanelHeight, child.getMeasuredHeight());
                childTop = bottom - shown;
            }
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
