/*
 * Shows story statistics from a fragment-scoped StoryStatsViewModel and opens the related story
 * screens. setupListeners must run before loadData, because loadData reads the lateinit view model
 * that only setupListeners assigns. In loadData, the followersCount observer switches the layout
 * between a filled state and an empty state, while the other three observers write counts, labels
 * and increase indicators into views that may be hidden at that moment. The latest followingCount
 * is also copied into a companion field that outlives any single fragment.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.privoto.analytics.R
import com.privoto.analytics.view.activity.StoryListActivity
import com.privoto.analytics.view.activity.TheMostViewerActivity


class ImageStoriesFragment : BaseFragment() {
    
    /**
     * Assigned in setupListeners; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaFragViewModel: StoryStatsViewModel
    
    companion object {
        
        /**
         * Lives in the companion object, so one value is shared by every instance for the life of
         * the process; it holds the last followingCount seen, or 0 before any arrives.
         */
        private var savedCount: Int = 0
        
        
        
        fun setSavedCount(count: Int) {
            savedCount = count
        }
        
        fun getSavedCount(): Int = savedCount
        
        fun getInstance() : ImageStoriesFragment{
            return ImageStoriesFragment()
        }
        
    }
    
    override fun layoutId() = R.layout.bw
    override fun setupListeners() {
        mediaFragViewModel = ViewModelProvider(this).get(StoryStatsViewModel::class.java)
    }
    
    
    override fun initData() {
        // The view must already exist here, since each !! turns a missing view or image into a
        // NullPointerException.
        loadImage(view?.findViewById(R.id.imgShowMore1)!!,R.drawable.da)
        loadImage(view?.findViewById(R.id.imgShowMore2)!!,R.drawable.da)
    }
    
    override fun loadData() {
        // A null count is treated as 0. For example, null or 0 selects the empty state, while 7
        // shows the stats views and writes "7" into txtNbCountStory.
        mediaFragViewModel.followersCount.observe(this) { count ->
            if ((count ?: 0) == 0) {
                // INVISIBLE keeps each view's space in the layout, so switching between the two
                // states does not shift the surrounding views.
                view?.findViewById<TextView>(R.id.txtNbCountStory)!!
                    .visibility = View.INVISIBLE
                view?.findViewById<TextView>(R.id.txtNbStoryView)!!
                    .visibility = View.INVISIBLE
                view?.findViewById<LinearLayout>(R.id.ctFollow)!!
                    .visibility = View.INVISIBLE
                view?.findViewById<TextView>(R.id.txtAccept)!!
                    .visibility = View.INVISIBLE
                view?.findViewById<RelativeLayout>(R.id.rl1)!!
                    .visibility = View.INVISIBLE
                view?.findViewById<ImageView>(R.id.imgNoStory)!!
                    .visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.txtNoStory)!!
                    .visibility = View.VISIBLE
                
               loadImage(view?.findViewById(R.id.imgNoStory)!!, R.drawable.dr)
    
            } else {
                // Mirror of the branch above: each view hidden there is shown here, and the two
                // empty-state views are hidden.
                view?.findViewById<TextView>(R.id.txtNbCountStory)!!
                    .visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.txtNbStoryView)!!
                    .visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.ctFollow)!!
                    .visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.txtAccept)!!
                    .visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.rl1)!!
                     .visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.imgNoStory)!!
                    .visibility = View.INVISIBLE
                view?.findViewById<TextView>(R.id.txtNoStory)!!
                    .visibility = View.INVISIBLE
                view?.findViewById<TextView>(R.id.txtNbCountStory)!!
                    .text = (count ?: 0).toString()
                
                // Receives the same zero-defaulted count that was just written as the number above
                // it.
                DisplayUtils.setPluralText(view?.findViewById<TextView>(R.id.txtStory)!!, count ?: 0, R.string.gy,  R.string.gz)
                
            }
        }
        
        // Updates txtNbStoryView even while the followersCount observer has it hidden, so the
        // number is already current when that view is shown again.
        mediaFragViewModel.followingCount.observe(this) { count ->
            view?.findViewById<TextView>(R.id.txtNbStoryView)!!
                .text = (count ?: 0).toString()
            
            DisplayUtils.setPluralText(view?.findViewById<TextView>(R.id.txtStoryView)!!, count ?: 0, R.string.h1, R.string.h0)
             // Records the value for readers of getSavedCount; a null count is stored as 0.
             setSavedCount(count ?: 0)
        }
        
        
        // postsCount and likesCount feed the two increase indicators; a null value is passed on as
        // 0.
        mediaFragViewModel.postsCount.observe(this) { count ->
            DisplayUtils.setIncreaseText(count ?: 0,view?.findViewById<TextView>(R.id.txtIncreaseStories)!!)
        }
        
        mediaFragViewModel.likesCount.observe(this) { count ->
            DisplayUtils.setIncreaseText(count ?: 0, view?.findViewById<TextView>(R.id.txtIncreaseStoryView)!!)
            
        }

        setupClickListeners()
    }
    
    private fun setupClickListeners() {
        // This button and btnStories log the same event and open the same activity; btnStoryView
        // opens it too but logs its own event name.
        view?.findViewById<TextView>(R.id.btnMostViewStory)!!
            .setOnClickListener {
            Analytics.logEvent(context, "most_viewed_story_click")
            openActivity(StoryListActivity::class.java)
        }
        
        view?.findViewById<RelativeLayout>(R.id.btnStories)!!
            .setOnClickListener {
                Analytics.logEvent(context, "most_viewed_story_click")
                openActivity(StoryListActivity::class.java)
        }
        
        view?.findViewById<RelativeLayout>(R.id.btnStoryView)!!
            .setOnClickListener {
                Analytics.logEvent(context, "story_view_click")
                openActivity(StoryListActivity::class.java)
        }
        
        view?.findViewById<TextView>(R.id.btnPeopleViewTheMost)!!
            .setOnClickListener {
                Analytics.logEvent(context, "most_story_people_click")
                openActivity(TheMostViewerActivity::class.java)
        }
    }
    

    
    override fun onDestroyView() {
        super.onDestroyView()
  
    }
    
}
