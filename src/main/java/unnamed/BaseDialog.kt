/*
 * onCreate sets the content before initData(), so subclasses can find their views, and wires the
 * listeners last.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle

/** A dialog built from layoutId(), then initData() and setupListeners(). */
abstract class BaseDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initData()
        setupListeners()
    }

    protected abstract fun layoutId(): Int

    protected abstract fun initData()

    protected abstract fun setupListeners()
}
