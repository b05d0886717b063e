package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.orhanobut.hawk.Hawk
import com.privoto.analytics.R

/**
 * Base of the time-range list screens (layouts a9 and a5): title, back button, a tab for each of
 * the 11 time ranges starting on the stored "position_time_range", a search box and the list.
 */
abstract class BaseCommentActivity : BaseActivity() {

    abstract fun getTitleRes(): Int

    /** Sets up the list; called at the end of initViews(). */
    abstract fun initContent()

    /** A tab was chosen: position is the time range (0..10). */
    abstract fun onItemCountChanged(count: Int)

    abstract fun search(s: String)

    private val tabLayout get() = findViewById<TabLayout>(R.id.tabLayout)

    override fun initViews() {
        findViewById<TextView>(R.id.txtTitle).setText(getTitleRes())
        findViewById<android.view.View>(R.id.btnBack).setOnClickListener { onBackPressed() }
        val start = Hawk.get("position_time_range", 5)
        for (i in 0..10)
            tabLayout.addTab(tabLayout.newTab().setText(DisplayUtils.getTimeRangeText(i)), i == start)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onItemCountChanged(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = search(s.toString())
        })
        initContent()
    }

    override fun initData() {}

    /** Marks the tab of the chosen time range. */
    fun updateCount(position: Int) {
        val tab = tabLayout.getTabAt(position)
        if (tab != null && !tab.isSelected) tab.select()
    }

    /** Asks the shown paged list for the rows after its last one. */
    fun loadMore() {
        val list = (findViewById<RecyclerView>(R.id.rclCommon).adapter as? PagedListAdapter<*, *>)?.currentList
        if (list != null && list.size > 0) list.loadAround(list.size - 1)
    }
}
