package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The main screen's pages in the order they are added, with the tab titles in the same order.
 */
@Suppress("DEPRECATION")
class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragments = ArrayList<Fragment>()
    private val titles = arrayOf("Analytics", "Followers", "Likes", "Popular posts", "Stories")

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
