package unnamed

import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.privoto.analytics.R
import kotlinx.android.synthetic.main.a3.*

/**
 * Base of the user list screens (layout a3): title, back button, a search box whose text reaches
 * search() as the "%text%" pattern the repositories take, the count header and the rows.
 */
abstract class BaseListActivity : BaseActivity() {

    abstract fun getTitleRes(): Int

    /** Sets up the adapter and the view model; runs before the first search. */
    abstract fun setup()

    abstract fun search(txt: String)

    override fun initViews() {
        txtTitle.setText(getTitleRes())
        btnBack.setOnClickListener { onBackPressed() }
        rclUser.layoutManager = LinearLayoutManager(this)
        DisplayUtils.setupRecycler(rclUser)
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = search("%${s.toString().trim()}%")
        })
    }

    override fun initData() {
        setup()
        // The paged lists switch on the search query, so the first one asks for every row.
        search("%%")
    }

    fun updateCount(n: Int) {
        txtCount.text = getString(R.string.lists_count, n)
    }
}
