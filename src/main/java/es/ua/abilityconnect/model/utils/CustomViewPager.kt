/*
 * A ViewPager whose swiping and clicks can be switched off. disableScroll sets a flag that the
 * touch, intercept and click overrides check before passing to ViewPager.
 */
package es.ua.abilityconnect.model.utils

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class CustomViewPager : ViewPager {
    private var disable: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // When disabled, the superclass is never called and the event is reported as unhandled.
        return !disable && super.onInterceptTouchEvent(event)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return !disable && super.onTouchEvent(event)

    }

    fun disableScroll(disable: Boolean?) {
        // A null argument throws here.
        this.disable = disable!!
    }

    override fun performClick(): Boolean {
        return !disable && super.performClick()
    }
}
