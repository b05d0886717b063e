/*
 * Draws a horizontal progress bar as two rounded rectangles: a background spanning the measured
 * size and a progress bar whose width is a percentage of the measured width. setProcess rebuilds
 * both rectangles from the current size and invalidates, and onDraw paints them.
 */
package com.privoto.analytics.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.privoto.analytics.R

import unnamed.DisplayUtils

class CustomProgressDownLoad(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {
  private val progressPaint = Paint()
  private val backgroundPaint = Paint()
  private var backgroundRect = RectF()
  private var progressRect = RectF()
  private var cornerRadius = 0f

  init {
    val strokeWidth = DisplayUtils.dpToPx(5f, context)
    progressPaint.strokeWidth = strokeWidth
    progressPaint.color = ContextCompat.getColor(context, R.color.ai)
    backgroundPaint.strokeWidth = strokeWidth
    backgroundPaint.color = ContextCompat.getColor(context, R.color.ap)
    // Measured sizes are still zero during construction, so this rectangle is empty and nothing
    // shows until setProcess runs after measuring.
    backgroundRect = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    progressRect = RectF(0f, 0f, 0f, 0f)
    cornerRadius = DisplayUtils.dpToPx(3f, context)
  }

  fun setProcess(process: Float) {
    backgroundRect = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    // Process is a percentage; for example, 40 with a measured width of 500 gives a right edge at
    // 200. The height comes from the laid-out height, not the measured one.
    progressRect = RectF(0f, 0f, 1f * process / 100 * measuredWidth, height.toFloat())
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // The background is drawn first so the progress rectangle paints over it.
    canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint)
    canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint)
  }
}
