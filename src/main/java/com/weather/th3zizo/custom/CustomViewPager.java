/*
 * A ViewPager whose swiping can be switched off and which does not let exceptions out of page
 * changes or touch handling. Touch and intercept events reach the base pager only when paging is
 * on, the pager has child views, and the adapter is absent or not empty; otherwise they are
 * reported as not consumed. Page-change exceptions are logged through DebugLog and then dropped.
 */
package com.weather.th3zizo.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so swiping works until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // All three checks must pass. For example, with an adapter of count 0 the event goes
            // unconsumed even while paging is on, and any exception inside also yields false.
            if (this.pagingEnabled&&getChildCount()!=0) {
                if(getAdapter()==null||getAdapter().getCount()!=0)
                    return super.onTouchEvent(event);
            }

            return false;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (this.pagingEnabled&&getChildCount()!=0) {
                if(getAdapter()==null||getAdapter().getCount()!=0)
                    return super.onInterceptTouchEvent(event);
            }

            return false;
        }catch (Exception e){
            return false;
        }
    }
}
