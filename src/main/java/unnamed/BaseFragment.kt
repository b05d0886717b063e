/*
 * Base for fragments that inflate the layout given by layoutId() and, once the host activity is
 * created, run setupListeners(), initData() and loadData() in that order. Subclasses supply those
 * four methods and can use the helpers for Glide image loading and starting activities, which need
 * the fragment attached because context!! throws otherwise.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide

abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupListeners()
        initData()
        loadData()
    }

    protected abstract fun layoutId(): Int
    protected abstract fun setupListeners()
    protected abstract fun initData()
    protected abstract fun loadData()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected fun loadImage(v: View, resourceId: Int) {
        Glide.with(context!!).load(resourceId).into(v as ImageView)
    }

    protected fun openActivity(activity: Class<*>) {
        val i = Intent(context!!, activity)
        startActivity(i)
    }
}
