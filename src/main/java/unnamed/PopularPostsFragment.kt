/*
 * Offers shortcut buttons into ranked post and hashtag screens, and scrolls itself to the bottom
 * on request. setupListeners subscribes to a fragment-scoped EventViewModel and reacts only to
 * event type 3; initData fills ten show-more images with one drawable; loadData wires the buttons.
 * Eight buttons open MostPopularPostActivity, each with its own type_activity_post number from 0
 * to 7, and two open HashTagActivity with from_activity 0 or 1, so the opened screen is told what
 * to list by that number alone.
 */
package unnamed

import android.content.Intent
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.privoto.analytics.R
import com.privoto.analytics.view.activity.HashTagActivity
import com.privoto.analytics.view.activity.MostPopularPostActivity


class PopularPostsFragment : BaseFragment() {
    
    
    companion object {
        fun newInstance() : PopularPostsFragment {
            return PopularPostsFragment()
        }
        
    }
    
    override fun layoutId() = R.layout.d4
    override fun setupListeners() {
        // ViewModelProvider(this) gives an EventViewModel whose lifetime follows this fragment.
        val viewModel = ViewModelProvider(this).get(EventViewModel::class.java)
        
        viewModel.getEvents().observe(this) { event ->
            when (event.getEventType()) {
                3 -> {
                    scrollToBottom()
                }
                else -> { }
            }
        }
    }
    
    
    override fun initData() {
        // The view must already exist; any missing image id fails at its !! with a
        // NullPointerException.
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore1)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore2)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore3)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore4)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore5)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore6)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore7)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore8)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore9)!!,R.drawable.da)
        loadImage(view?.findViewById<ImageView>(R.id.imgShowMore10)!!,R.drawable.da)
    }
    
    override fun loadData() {
        view?.findViewById<TextView>(R.id.btnMostPopularPost)!!
            .setOnClickListener {
                // Of all the buttons wired here, only this one logs an analytics event before
                // starting its activity.
                Analytics.logEvent(context, "most_popular_post_click")
                val intent = Intent(context, MostPopularPostActivity::class.java)
                // putExtra returns the same Intent, so the started intent carries the number; the
                // buttons below use 1 through 7 in the order they are wired.
                startActivity(intent.putExtra("type_activity_post", 0))
            }
        
        view?.findViewById<TextView>(R.id.btnMostLikePost)!!
            .setOnClickListener {
                val intent = Intent(context, MostPopularPostActivity::class.java)
                startActivity(intent.putExtra("type_activity_post", 1))
            }
        
        view?.findViewById<TextView>(R.id.btnMostCommentPost)!!
            .setOnClickListener {
                val intent = Intent(context, MostPopularPostActivity::class.java)
                startActivity(intent.putExtra("type_activity_post", 2))
            }
        
        view?.findViewById<TextView>(R.id.btnLeastPopularPost)!!
            .setOnClickListener {
                val intent = Intent(context, MostPopularPostActivity::class.java)
                startActivity(intent.putExtra("type_activity_post", 3))
            }
        
        view?.findViewById<TextView>(R.id.btnLeastLikePost)!!
            .setOnClickListener {
                val intent = Intent(context, MostPopularPostActivity::class.java)
                startActivity(intent.putExtra("type_activity_post", 4))
            }
        
        view?.findViewById<TextView>(R.id.btnLeastCommentPost)!!
            .setOnClickListener {
                val intent = Intent(context, MostPopularPostActivity::class.java)
                startActivity(intent.putExtra("type_activity_post", 5))
            }
        
        view?.findViewById<TextView>(R.id.btnMostViewStory)!!
            .setOnClickListener {
                val intent = Intent(context, MostPopularPostActivity::class.java)
                startActivity(intent.putExtra("type_activity_post", 6))
            }
        
        view?.findViewById<TextView>(R.id.btnPeopleViewTheMost)!!
            .setOnClickListener {
                val intent = Intent(context, MostPopularPostActivity::class.java)
                startActivity(intent.putExtra("type_activity_post", 7))
            }
        
        view?.findViewById<TextView>(R.id.btnMostUsedHashTag)!!
            .setOnClickListener {
                // Both hashtag buttons open the same activity; only the from_activity value, 0
                // here and 1 below, tells them apart.
                startActivity(Intent(context, HashTagActivity::class.java)
                    .putExtra("from_activity", 0))
            }
        
        view?.findViewById<TextView>(R.id.btnLeastUsedHashTag)!!
            .setOnClickListener {
                startActivity(Intent(context, HashTagActivity::class.java)
                    .putExtra("from_activity", 1))
            }
    }
    
    private fun scrollToBottom() {
        // The null-safe lookup makes this a no-op once the view is gone.
        val scrollView = view?.findViewById<ScrollView>(R.id.scrollView)
        // post defers fullScroll until work already queued on the UI thread, such as a pending
        // layout pass, has run, so the scroll reaches the real bottom of the content.
        scrollView?.post {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }
    
    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
       
    }
}
