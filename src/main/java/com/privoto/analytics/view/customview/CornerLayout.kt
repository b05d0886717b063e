/*
 * Paints a white rounded rectangle over the base View's drawing, covering the full measured size
 * with a 12dp corner radius.
 */
package com.privoto.analytics.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import unnamed.DisplayUtils

class CornerLayout(context: Context, attributes: AttributeSet) : View(context, attributes) {
  private val paint = Paint()

  init {
    paint.color = ContextCompat.getColor(context, android.R.color.white)
    cornerRadius = DisplayUtils.dpToPx(12f, context)
  }

  override fun draw(canvas: Canvas) {
    super.draw(canvas)
    val width = measuredWidth.toFloat()
    val height = measuredHeight.toFloat()
    canvas.drawRoundRect(0f, 0f, width, height, cornerRadius, cornerRadius, paint)
  }

  companion object {
    /**
     * Shared by every instance, and each constructor resets it to 12dp converted with its own
     * context.
     */
    private var cornerRadius = 0f
  }
}
