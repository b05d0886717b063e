/*
 * A dialog for picking one of eleven time-range positions, 0 to 10. It marks the stored choice
 * with an image and a highlight colour, and on a tap it saves the position in Hawk and emits it
 * through timeRange(). initData() reads the stored position and passes it to setLeftHomeImage(),
 * which moves the marker and recolours the labels. setupListeners() wires each row to clicked()
 * with its position and label. A companion flag shared by every instance stops a second dialog
 * from showing while one is up.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.bumptech.glide.Glide
import com.privoto.analytics.R
import com.orhanobut.hawk.Hawk

class TimeRangeDialog(context: Context): BaseDialog(context) {
    /**
     * Private source of selections; callers get only the read-only LiveData view from timeRange(),
     * so they can observe but not post.
     */
    private val timeRangeData = MessageLiveData<Int>()
    private val liveData: LiveData<Int> by lazy { timeRangeData }

    companion object {
        /**
         * Lives in the companion, so it is one flag for the whole process: while it is true,
         * show() on any TimeRangeDialog does nothing.
         */
        private var showing: Boolean = false

        fun create(context: Context): TimeRangeDialog {
            return TimeRangeDialog(context)
        }
    }

    override fun show() {
        if(!showing) {
            showing = true
            super.show()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Cleared here and when the window goes; a dialog only hidden still blocks later show().
        showing = false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The window also goes without dismiss() when the host is destroyed with the dialog open.
        showing = false
    }

    override fun layoutId(): Int {
        return R.layout.b9
    }

    override fun initData() {
        // The three year rows name the years that positions 7..9 select (two to four years ago).
        findViewById<TextView>(R.id.ot).text = DisplayUtils.getTimeRangeText(7)
        findViewById<TextView>(R.id.os).text = DisplayUtils.getTimeRangeText(8)
        findViewById<TextView>(R.id.or).text = DisplayUtils.getTimeRangeText(9)
        // Same key that clicked() writes; with nothing stored yet, the default 5 selects the row
        // dk and the label qx.
        val savedSel = Hawk.get<Int>("position_time_range", 5)
        setLeftHomeImage(savedSel)
    }

    private fun setLeftHomeImage(position: Int) {
        // Drop the selection marker added on a previous call
        if (findViewById<ConstraintLayout>(R.id.ctDialogTimeRange).childCount == 26) {
            // Assumes the layout has 25 children of its own, so 26 means a marker is present at
            // index 25, where addView below puts it; changing the layout's child count means
            // changing both indices.
            findViewById<ConstraintLayout>(R.id.ctDialogTimeRange).removeViewAt(25)
        }

        val img = ImageView(context)
        val width = DisplayUtils.dpToPx(20.0f, context).toInt()
        val height = DisplayUtils.dpToPx(14.2f, context).toInt()
        val params = ConstraintLayout.LayoutParams(width, height)
        // Any position outside 0..9, such as 10 or an unexpected stored value, falls to the last
        // row bo; position 8, for example, anchors the marker to bj.
        val param = when(position) {
            0 -> R.id.c7
            1 -> R.id.dj
            2 -> R.id.c9
            3 -> R.id.di
            4 -> R.id.c8
            5 -> R.id.dk
            6 -> R.id.c_
            7 -> R.id.bk
            8 -> R.id.bj
            9 -> R.id.bi
            else -> R.id.bo
        }
        // Constraining top and bottom to the row centres the marker vertically, and right-to-right
        // with the end margin keeps it 20dp inside the row's right edge.
        params.bottomToBottom = param
        params.topToTop = param
        params.rightToRight = param
        params.marginEnd = DisplayUtils.dpToPx(20.0f, context).toInt()

        img.layoutParams = params
        Glide.with(context).load(R.drawable.dg).into(img)

        findViewById<ConstraintLayout>(R.id.ctDialogTimeRange).addView(img, 25)

        // Same fallback as above: any position outside 0..9 picks the label ov.
        val textId = when(position) {
            0 -> R.id.pe
            1 -> R.id.qw
            2 -> R.id.pg
            3 -> R.id.qv
            4 -> R.id.pf
            5 -> R.id.qx
            6 -> R.id.ph
            7 -> R.id.ot
            8 -> R.id.os
            9 -> R.id.or
            else -> R.id.ov
        }

        // Every label goes back to colour ao first, so only the chosen label shows ai afterwards.
        setAllNotSelected()
        val textView = findViewById<ConstraintLayout>(R.id.ctDialogTimeRange).findViewById<TextView>(textId)
        textView.setTextColor(ContextCompat.getColor(context, R.color.ai))
    }

    override fun setupListeners() {
        // Each row id is paired with the same position and label as in setLeftHomeImage(); keep
        // these pairings and both when tables in step when rows change.
        findViewById<View>(R.id.c7).setOnClickListener {
            clicked(0, findViewById<TextView>(R.id.pe))
        }
        findViewById<View>(R.id.dj).setOnClickListener {
            clicked(1, findViewById<TextView>(R.id.qw))
        }
        findViewById<View>(R.id.c9).setOnClickListener {
            clicked(2, findViewById<TextView>(R.id.pg))
        }
        findViewById<View>(R.id.di).setOnClickListener {
            clicked(3, findViewById<TextView>(R.id.qv))
        }
        findViewById<View>(R.id.c8).setOnClickListener {
            clicked(4, findViewById<TextView>(R.id.pf))
        }
        findViewById<View>(R.id.dk).setOnClickListener {
            clicked(5, findViewById<TextView>(R.id.qx))
        }
        findViewById<View>(R.id.c_).setOnClickListener {
            clicked(6, findViewById<TextView>(R.id.ph))
        }
        findViewById<View>(R.id.bk).setOnClickListener {
            clicked(7, findViewById<TextView>(R.id.ot))
        }
        findViewById<View>(R.id.bj).setOnClickListener {
            clicked(8, findViewById<TextView>(R.id.os))
        }
        findViewById<View>(R.id.bi).setOnClickListener {
            clicked(9, findViewById<TextView>(R.id.or))
        }
        findViewById<View>(R.id.bo).setOnClickListener {
            clicked(10, findViewById<TextView>(R.id.ov))
        }
    }

    private fun clicked(selection: Int, textView: TextView) {
        // The position is saved before the view updates, so reopening the dialog restores it
        // through initData(); it is posted last, after the marker and colours are set.
        Hawk.put("position_time_range", selection)
        setLeftHomeImage(selection)
        setAllNotSelected()
        textView.setTextColor(ContextCompat.getColor(context, R.color.ai))
        timeRangeData.postValue(selection)
    }

    private fun setAllNotSelected() {
        val color = ContextCompat.getColor(context, R.color.ao)
        findViewById<TextView>(R.id.pe).setTextColor(color)
        findViewById<TextView>(R.id.qw).setTextColor(color)
        findViewById<TextView>(R.id.pg).setTextColor(color)
        findViewById<TextView>(R.id.qv).setTextColor(color)
        findViewById<TextView>(R.id.pf).setTextColor(color)
        findViewById<TextView>(R.id.qx).setTextColor(color)
        findViewById<TextView>(R.id.ph).setTextColor(color)
        findViewById<TextView>(R.id.ot).setTextColor(color)
        findViewById<TextView>(R.id.os).setTextColor(color)
        findViewById<TextView>(R.id.or).setTextColor(color)
        findViewById<TextView>(R.id.ov).setTextColor(color)
    }

    /**
     * Observers receive positions 0 to 10 as taps happen; nothing is emitted for the stored value
     * when the dialog opens.
     */
    fun timeRange(): LiveData<Int>{
        return liveData
    }
}
