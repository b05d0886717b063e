/*
 * Pages through a user's timeline media with getMediaPage, one cursor at a time, and copies each
 * post into the shared collections on SyncViewModel: medias, videos, images, likers, commenters,
 * user tags and hashtags. loadMedia calls itself with each page's end cursor until no next page
 * remains, and then posts "loaded". Request errors are retried after two seconds up to a bound. A
 * 403 or an unresolved host fails at once. The first successful page seeds
 * SyncViewModel.followerCounter with the total media count, and later pages only read it.
 */
package unnamed

import android.util.Log
import androidx.lifecycle.LiveData
import com.privoto.analytics.model.Commenter
import com.privoto.analytics.model.HashTag
import com.privoto.analytics.model.Image
import com.privoto.analytics.model.Liker
import com.privoto.analytics.model.UserTag
import com.privoto.analytics.model.Video
import com.privoto.analytics.model.media.EdgeMediaPreviewLike
import com.privoto.analytics.model.media.EdgeMediaToCaption
import com.privoto.analytics.model.media.EdgeMediaToComment
import com.privoto.analytics.model.media.EdgeMediaToTaggedUser
import com.privoto.analytics.model.media.Edge
import com.privoto.analytics.model.media.EdgeX
import com.privoto.analytics.model.media.EdgeXX
import com.privoto.analytics.model.media.EdgeXXX
import com.privoto.analytics.model.media.EdgeXXXX
import com.privoto.analytics.model.media.EdgeXXXXX
import com.privoto.analytics.model.media.Media
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class MediaPostDataSource(private val apiInterface: ApiService, private val compositeDisposable: CompositeDisposable) {
    /**
     * Counts consecutive request errors. It is reset to 0 by any ok response, by a host-resolution
     * failure and when retries give up.
     */
    private var failedAttempts = 0
    private val state = MessageLiveData<ViewerUpdate>()

    fun getState(): LiveData<ViewerUpdate> {
        return state
    }

    /**
     * Each page makes a new subscription added to the composite, so clearing the composite stops
     * the chain. "loading" is posted only while followerCounter is nonzero, so a call that finds
     * it at 0 posts nothing first.
     */
    fun loadMedia(id: String, after: String) {
        if (SyncViewModel.followerCounter != 0)
            state.postValue(ViewerUpdate("loading",null))

        compositeDisposable.add(
            apiInterface.getMediaPage(id, after)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    Consumer<Media> { media ->
                        if (media.status == "ok") {
                            failedAttempts = 0
                            // A response without a timeline section is treated as the end of the
                            // data and posts loaded.
                            if (media.data?.user?.edgeOwnerToTimelineMedia != null) {
                                // Only a page that finds the counter at 0 stores the total. Later
                                // pages leave it as it is.
                                if (SyncViewModel.followerCounter == 0)
                                    SyncViewModel.followerCounter = media.data.user.edgeOwnerToTimelineMedia.count
                                processMedia(media)
                                // Both callbacks run on io threads because of observeOn, so the
                                // next page and every SyncViewModel write happen off the main
                                // thread.
                                if (media.data.user.edgeOwnerToTimelineMedia.pageInfo.hasNextPage)
                                    loadMedia(id,media.data.user.edgeOwnerToTimelineMedia.pageInfo.endCursor)
                                else {
                                    postLoaded()
                                }
                            } else {
                                postLoaded()
                            }
                        } else {
                            // A status other than ok fails without a retry and leaves
                            // failedAttempts untouched.
                            state.postValue(ViewerUpdate("failed", "Get media status failed"))
                        }
                    },
                    Consumer<Throwable> { throwable ->
                        Log.e("LoadMediaPostDataSource","getMediaPost Exception" + SyncViewModel.medias.size)
                        val message = throwable.message ?: ""
                        Log.d("LoadData=",message)
                        // A 403 fails at once and is not counted toward retries.
                        if (message.contains("HTTP 403")) {
                            state.postValue(ViewerUpdate("failed", throwable.message))
                            return@Consumer
                        }
                        // For example, the first error makes the count 1 and retries, and so does
                        // each error up to the 19th. The 20th makes it 20, which is not below 20,
                        // so it resets and posts failed. A run of failures therefore gets at most
                        // 19 retries.
                        failedAttempts++
                        if (failedAttempts < 20) {
                            // A host-resolution failure ends the run with no retry and clears the
                            // count.
                            if (message.contains("Unable to resolve host")) {
                                failedAttempts = 0
                                state.postValue(ViewerUpdate("failed", throwable.message))
                                return@Consumer
                            }
                            // Retries the same cursor after 2000 ms on a timer held in the
                            // composite, so clearing it cancels the retry. The retry is skipped
                            // while SyncViewModel.isSyncing is true, and then no state is posted.
                            compositeDisposable.add(Completable.timer(2000, TimeUnit.MILLISECONDS).subscribe {
                                if (!SyncViewModel.isSyncing)
                                    loadMedia(id,after)
                            })
                        } else {
                            failedAttempts = 0
                            state.postValue(ViewerUpdate("failed", throwable.message))
                        }
                    })
                )
    }

    private fun postLoaded() {
        state.postValue(ViewerUpdate("loaded",null))
    }

    /**
     * Adds one Liker per like edge in the response, keyed by post id s. Duplicates across posts
     * are kept.
     */
    private fun addLikers(like:EdgeMediaPreviewLike,s:String) {
        for (l:EdgeX in like.edges)
            SyncViewModel.likers.add(Liker(l.node.id,l.node.username,l.node.profilePicUrl,s))
    }

    /**
     * Adds one Commenter per comment edge, taken from the comment's owner and keyed by post id s.
     */
    private fun addCommenters(comment:EdgeMediaToComment,s:String) {
        for (c:EdgeXXX in comment.edges)
            SyncViewModel.commenters.add(Commenter(c.node.owner.id,c.node.owner.username,c.node.owner.profilePicUrl,s))
    }

    /**
     * Adds one UserTag per tagged-user edge, keyed by post id s.
     */
    private fun addUserTags(user:EdgeMediaToTaggedUser,s:String) {
        for (u:EdgeXXXX in user.edges)
            SyncViewModel.userTags.add(UserTag(u.node.user.id,u.node.user.username,u.node.user.fullName,u.node.user.profilePicUrl,s))
    }

    /**
     * Each caption text is scanned for "#" followed by word characters. For example, "Hi #cat and
     * #dog_2!" yields "#cat" and "#dog_2". Every match is added, repeats included.
     */
    private fun addHashTags(caption:EdgeMediaToCaption,s:String) {
        for (m:EdgeXX in caption.edges) {
            val matcher = Pattern.compile("(#\\w+)").matcher(m.node.text)
            while (matcher.find()) {
                val tag = matcher.group(1)
                if (tag != null)
                    SyncViewModel.hashTags.add(HashTag(tag, s))
            }
        }
    }

    /**
     * Builds one Media row per post, with videoUrl left empty when the post is not a video. The
     * last argument marks posts that have sidecar children. Each post's likers, commenters, tags
     * and hashtags are then added under its id.
     */
    private fun processMedia(mediaPost: Media) {
        if (mediaPost.data?.user?.edgeOwnerToTimelineMedia != null) {
            for (m: Edge in mediaPost.data.user.edgeOwnerToTimelineMedia.edges) {
                val child = m.node.edgeSidecarToChildren
                val videoUrl = if (m.node.isVideo) m.node.videoUrl else ""
                var caption = ""
                // When there are several caption edges the last one's text wins. With none, the
                // caption stays empty.
                for (c: EdgeXX in m.node.edgeMediaToCaption.edges)
                    caption = c.node.text
                SyncViewModel.medias.add(
                    com.privoto.analytics.model.Media(
                        m.node.id,
                        m.node.shortcode,
                        m.node.takenAtTimestamp,
                        caption,
                        m.node.displayUrl,
                        videoUrl,
                        m.node.edgeMediaToComment.count,
                        m.node.edgeMediaPreviewLike.count,
                        m.node.isVideo,
                        m.node.videoViewCount, child != null)
                )
                // A video post adds its own Video row. Any children it has add more rows below.
                if (m.node.isVideo)
                    SyncViewModel.videos.add(Video(m.node.displayUrl, m.node.videoUrl, m.node.videoViewCount, m.node.id))
                addLikers(m.node.edgeMediaPreviewLike, m.node.id)
                addCommenters(m.node.edgeMediaToComment, m.node.id)
                addUserTags(m.node.edgeMediaToTaggedUser, m.node.id)
                addHashTags(m.node.edgeMediaToCaption, m.node.id)
                // Children are filed under the parent post's id, not their own. A child that is a
                // video becomes a Video row, and any other child becomes an Image row.
                if (child != null) {
                    for (c:EdgeXXXXX in child.edges) {
                        if (c.node.isVideo)
                            SyncViewModel.videos.add(Video(c.node.displayUrl, c.node.videoUrl, c.node.videoViewCount, m.node.id))
                        else
                            SyncViewModel.images.add(Image(c.node.displayUrl, m.node.id))
                    }
                }
            }
        }
    }
}
