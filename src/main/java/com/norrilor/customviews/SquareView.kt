/*
 * A CardView subclass whose measure pass hands both measure specs unchanged to CardView, so its
 * size is whatever CardView computes from the parent.
 */
package com.norrilor.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class SquareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int=0) : CardView(context, attrs, defStyleAttr) {
    /**
     * The override adds nothing beyond the super call.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
