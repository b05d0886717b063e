/*
 * onCreate reads the bundle that navigateTo stored under one private key, sets the layout, then
 * runs initViews() before initData(), so data setup can rely on the views and on bundleArgs. The
 * base context is wrapped by ViewPump, and images load through Glide bound to this activity.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * Base of every screen: sets the layout from getLayoutId() (-1: the subclass sets its own content),
 * then runs initViews() and initData(). bundleArgs is the bundle that navigateTo passed, or null.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Only onCreate sets it; subclasses can only read it.
     */
    var bundleArgs: Bundle? = null
        private set

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initData()

    override fun attachBaseContext(newBase: android.content.Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundleArgs = intent.extras?.getBundle(BUNDLE_ARGS)
        if (getLayoutId() != -1) setContentView(getLayoutId())
        initViews()
        initData()
    }

    fun navigateTo(cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, cls)
        if (bundle != null) intent.putExtra(BUNDLE_ARGS, bundle)
        startActivity(intent)
    }

    fun loadImage(view: ImageView, resId: Int) = view.loadImage(resId)

    fun loadImage(view: ImageView, url: String) = view.loadImage(url)

    /**
     * Without these JVM names, each extension would compile to the same signature as the matching
     * member loadImage above. The Int and String versions still differ from each other by their
     * parameter type.
     */
    @JvmName("loadInto")
    fun ImageView.loadImage(resId: Int) {
        Glide.with(this@BaseActivity).load(resId).into(this)
    }

    @JvmName("loadInto")
    fun ImageView.loadImage(url: String) {
        Glide.with(this@BaseActivity).load(url).into(this)
    }

    companion object {
        private const val BUNDLE_ARGS = "bundle_args"
    }
}
