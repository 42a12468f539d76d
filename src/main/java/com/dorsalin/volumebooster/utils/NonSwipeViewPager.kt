/*
 * Adds a runtime switch to ViewPager. While enable is false, touch handling and interception both
 * return false, so the user cannot swipe between pages and child views still get their touches.
 */
package com.dorsalin.volumebooster.utils

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class NonSwipeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    var enable = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (enable) {
            super.onTouchEvent(event)
        } else false

    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (enable) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    /**
     * Writes the same enable flag as assigning the property directly.
     */
    fun setPagingenable(enable: Boolean) {
        this.enable = enable
    }
}
