/*
 * Pages through the same media endpoint and, for the user id stored in Hawk under
 * "id_user_current", counts how many comments that user wrote and how many times they were tagged
 * across every post. The counts build up across pages in instance fields and reset when loadMedia
 * gets an empty cursor. Once the last page is processed they are posted through likedLive and
 * taggedLive, followed by "loaded". Any failure posts "failed" and stops paging without posting
 * the counts.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.privoto.analytics.model.media.EdgeMediaToComment
import com.privoto.analytics.model.media.EdgeMediaToTaggedUser
import com.privoto.analytics.model.media.EdgeXXX
import com.privoto.analytics.model.media.EdgeXXXX
import com.privoto.analytics.model.media.Media
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MediaStatsLoader(private val apiInterface: ApiService, private val compositeDisposable: CompositeDisposable) {
    private val state = MessageLiveData<ViewerUpdate>()
    private val likedLive = MessageLiveData<Int>()
    private val taggedLive = MessageLiveData<Int>()
    /**
     * Read once when the loader is built, so a later change to the stored id is not seen by this
     * instance.
     */
    private val currentUserId: Long? = Hawk.get("id_user_current", 0L)

    /**
     * Counts comments whose owner id equals currentUserId and is posted through likedLive.
     * taggedCount counts tags of that user.
     */
    private var likedCount = 0
    private var taggedCount = 0

    fun getLikedCount(): LiveData<Int> {
        return likedLive
    }

    fun getTaggedCount(): LiveData<Int> {
        return taggedLive
    }

    fun getState(): LiveData<ViewerUpdate> {
        return state
    }

    /**
     * An empty cursor starts a fresh count. "loading" is posted for every page. With no observeOn,
     * the callbacks and the recursion run on io threads.
     */
    fun loadMedia(id: String, after: String) {
        if (after.isEmpty()) {
            likedCount = 0
            taggedCount = 0
        }
        // This only catches exceptions thrown while building or subscribing. Request errors arrive
        // in the throwable Consumer instead.
        try {
            state.postValue(ViewerUpdate("loading",null))
            compositeDisposable.add(
                apiInterface.getMediaPage(id, after)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                        Consumer<Media> { mediaPost ->
                            if (mediaPost.status == "ok") {
                                // processMedia does its own null check, so a page without a
                                // timeline adds nothing and then goes on to post the counts.
                                processMedia(mediaPost)
                                if (mediaPost.data?.user?.edgeOwnerToTimelineMedia != null) {
                                    if (mediaPost.data.user.edgeOwnerToTimelineMedia.pageInfo.hasNextPage)
                                        loadMedia(id,mediaPost.data.user.edgeOwnerToTimelineMedia.pageInfo.endCursor)
                                    else {
                                        postCounts()
                                    }
                                } else {
                                    postCounts()
                                }
                            } else {
                                // The raw status string is used as the failure message.
                                state.postValue(ViewerUpdate("failed", mediaPost.status))
                            }
                        }, Consumer<Throwable> { throwable ->
                            state.postValue(ViewerUpdate("failed", throwable.message))
                        }
                    )
            )
        } catch (e: Exception) {
            state.postValue(ViewerUpdate("failed", e.message))
        }
    }

    private fun postCounts() {
        likedLive.postValue(likedCount)
        taggedLive.postValue(taggedCount)
        state.postValue(ViewerUpdate("loaded",null))
    }

    private fun countOwnComments(c: EdgeMediaToComment) {
        for (o:EdgeXXX in c.edges) {
            // With a null id nothing is counted. For example, three comments of which two are by
            // the current user add 2.
            if (currentUserId != null) {
                if (currentUserId == o.node.owner.id)
                    likedCount++
            }
        }
    }

    private fun countOwnTags(m: EdgeMediaToTaggedUser) {
        for (o:EdgeXXXX in m.edges) {
            if (currentUserId != null) {
                if (currentUserId == o.node.user.id)
                    taggedCount++
            }
        }
    }


    /**
     * For each post on the page, adds that post's own comments and own tags to the running totals.
     */
    private fun processMedia(mediaPost: Media) {
        if (mediaPost.data?.user?.edgeOwnerToTimelineMedia != null) {
            for (p in mediaPost.data.user.edgeOwnerToTimelineMedia.edges) {
                // Count comments posted by own user
                countOwnComments(p.node.edgeMediaToComment)
                // Count tags of own user
                countOwnTags(p.node.edgeMediaToTaggedUser)
            }
        }
    }
}
