// Stand-in for ViewPagerIndicator's CirclePageIndicator: draws one dot per page of its ViewPager, the
// current page's dot with the "selected" drawable, the others with the "not selected" drawable (plain
// circles when none is set).
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNotSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mDefaultDotSize;
    private ViewPager mViewPager;
    private Drawable mSelected;
    private Drawable mNotSelected;
    private boolean mSnap;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultDotSize = Math.round(8 * getResources().getDisplayMetrics().density);
        mSelectedPaint.setColor(0xFFFFFFFF);
        mNotSelectedPaint.setColor(0xFF888888);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // This stub accepts a pager without an adapter and draws no dots for it, while the
        // library's setViewPager throws IllegalStateException then.
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    public void setSelectedBitmap(int resId) {
        mSelected = ContextCompat.getDrawable(getContext(), resId);
        requestLayout();
        invalidate();
    }

    public void setNotSelectedBitmap(int resId) {
        mNotSelected = ContextCompat.getDrawable(getContext(), resId);
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private int dotSize(Drawable drawable) {
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            return Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return mDefaultDotSize;
    }

    private int cellSize() {
        return Math.max(dotSize(mSelected), dotSize(mNotSelected)) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = cellSize();
        int width = getPaddingLeft() + getPaddingRight() + pageCount() * cell;
        int height = getPaddingTop() + getPaddingBottom() + cell;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        int cell = cellSize();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + Math.max(0, (contentWidth - count * cell) / 2f);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            drawDot(canvas, mNotSelected, mNotSelectedPaint, left + i * cell + cell / 2f, centerY);
        }
        float current = mSnap ? mCurrentPage : mCurrentPage + mPageOffset;
        drawDot(canvas, mSelected, mSelectedPaint, left + current * cell + cell / 2f, centerY);
    }

    private void drawDot(Canvas canvas, Drawable drawable, Paint paint, float centerX, float centerY) {
        int size = dotSize(drawable);
        if (drawable != null) {
            int l = Math.round(centerX - size / 2f);
            int t = Math.round(centerY - size / 2f);
            drawable.setBounds(l, t, l + size, t + size);
            drawable.draw(canvas);
        } else {
            canvas.drawCircle(centerX, centerY, size / 2f, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        mPageOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
