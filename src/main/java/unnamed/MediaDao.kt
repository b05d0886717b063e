package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Image
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.Video
import com.privoto.analytics.model.VideoAndTime

interface MediaDao {

    fun insertMedia(media: List<Media>)

    /**
     * This takes the id as a String, while the paging and count queries here take Long ids.
     */
    fun searchVideos(id: String): List<Video>

    fun getVideoAndTimes(id: Long): DataSource.Factory<Int, VideoAndTime>

    /**
     * fromId and toId bound the range. The other range methods name the same pair from and to.
     */
    fun getVideoAndTimesInRange(
        fromId: Long, toId: Long
    ): DataSource.Factory<Int, VideoAndTime>

    /**
     * This is a plain Int snapshot. The LiveData counts below are observed instead of read once.
     */
    fun countMedia(): Int

    fun searchImages(id: String): List<Image>

    fun getMediaCount(id: Long): LiveData<Int>

    fun getMediaCountInRange(from: Long, to: Long): LiveData<Int>

    fun countImages(): Int

    fun getImageCount(id: Long): LiveData<Int>

    fun getImageCountInRange(from: Long, to: Long): LiveData<Int>

    fun countVideoAndTimes(): Int

    fun getVideoAndTimeCount(id: Long): LiveData<Int>

    fun getVideoAndTimeCountInRange(from: Long, to: Long): LiveData<Int>

    fun countLikes(): Int

    fun getLikeCount(id: Long): LiveData<Int>

    fun getLikeCountInRange(from: Long, to: Long): LiveData<Int>

    fun getVideoAndTimeSource(): DataSource.Factory<Int, VideoAndTime>

    fun getCommentCount(id: Long): LiveData<Int>

    fun getCommentCountInRange(from: Long, to: Long): LiveData<Int>

    /**
     * The view, tag, liker and video counts take no id, unlike the per-id LiveData counts above.
     */
    fun getViewCount(): LiveData<Int>

    fun getViewSource(): DataSource.Factory<Int, VideoAndTime>

    fun getViewSourceInRange(from: Long, to: Long): DataSource.Factory<Int, VideoAndTime>

    fun getTagCount(): LiveData<Int>

    /**
     * Most groups below pair an id form with a from/to range form. The top, recent and old groups
     * also have a no-argument form.
     */
    fun getMediaSource(id: Long): DataSource.Factory<Int, Media>

    fun getMediaSourceInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    fun getLikerCount(): LiveData<Int>

    fun getUsernames(id: Long): LiveData<List<String>>

    fun getUsernamesInRange(from: Long, to: Long): LiveData<List<String>>

    fun getAllVideoAndTimes(id: Long): DataSource.Factory<Int, VideoAndTime>

    fun getMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    fun getMediaByOwnerInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    fun getAllMedia(): DataSource.Factory<Int, Media>

    fun getMediaByTag(id: Long): DataSource.Factory<Int, Media>

    fun getMediaByTagInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    fun getMediaUsernames(): LiveData<List<String>>


    fun getMediaSourceByUser(id: Long): DataSource.Factory<Int, Media>

    fun getMediaSourceByUserInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    fun getTopMedia(): DataSource.Factory<Int, Media>

    fun getTopMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    fun getTopMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    fun getRecentMedia(): DataSource.Factory<Int, Media>

    fun getRecentMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    fun getRecentMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    fun getOldMedia(): DataSource.Factory<Int, Media>

    fun getOldMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    fun getOldMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    /**
     * The video, photo and carousel filters have no owner or range forms.
     */
    fun getVideoMedia(): DataSource.Factory<Int, Media>

    fun getPhotoMedia(): DataSource.Factory<Int, Media>

    fun getCarouselMedia(): DataSource.Factory<Int, Media>

    fun getVideoCount(): LiveData<Int>

    /**
     * This is the only removal on this DAO, and it clears every media row.
     */
    fun deleteAll()
}
