/*
 * Room queries over Media and its Video, Image, Liker and UserTag tables, backing the post
 * statistics. Most reads come in three scopes: everything, the 86400 up to an :id timestamp
 * inclusive, and a half-open [from, to) window. Each scope comes as a LiveData count or sum, or as
 * a paged Media or VideoAndTime source in a given order. SUM queries are wrapped in IFNULL, so an
 * empty set gives 0 instead of null. Int-returning counts, list lookups, inserts and deletes run
 * on the caller's thread.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Image
import com.privoto.analytics.model.Media
import com.privoto.analytics.model.Video
import com.privoto.analytics.model.VideoAndTime

@Dao
interface MediaDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMedia(media: List<Media>)

    /**
     * Returns every Video row of one post, matched by idMedia, synchronously.
     */
    @Query("SELECT * FROM Video WHERE idMedia = :id")
    fun searchVideos(id: String): List<Video>

    /**
     * Projects the Video columns plus Media.takenAt and code into VideoAndTime. With id =
     * 1,000,000 it keeps posts taken from 913,600 through 1,000,000, newest first.
     */
    @Query("SELECT v.idMedia, v.displayUrl, v.videoUrl, v.videoViewCount, m.takenAt, m.code FROM Video v JOIN Media m ON v.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id ORDER BY m.takenAt DESC")
    fun getVideoAndTimes(id: Long): DataSource.Factory<Int, VideoAndTime>

    /**
     * Same projection over [fromId, toId): fromId = 100 and toId = 200 keep takenAt 100 through
     * 199.
     */
    @Query("SELECT v.idMedia, v.displayUrl, v.videoUrl, v.videoViewCount, m.takenAt, m.code FROM Video v JOIN Media m ON v.idMedia = m.id WHERE m.takenAt >= :fromId AND m.takenAt < :toId ORDER BY m.takenAt DESC")
    fun getVideoAndTimesInRange(
        fromId: Long, toId: Long
    ): DataSource.Factory<Int, VideoAndTime>

    @Query("SELECT COUNT(*) FROM Media")
    fun countMedia(): Int

    @Query("SELECT * FROM Image WHERE idMedia = :id")
    fun searchImages(id: String): List<Image>

    /**
     * Uses an inclusive window ending at id. The InRange twin below excludes to, so a post taken
     * exactly at to falls in the next range.
     */
    @Query("SELECT COUNT(*) FROM Media m WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id")
    fun getMediaCount(id: Long): LiveData<Int>

    /**
     * HashTagRepository.timeRange reads this count through TimeRangeRepository.inRange.
     */
    @Query("SELECT COUNT(*) FROM Media m WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun getMediaCountInRange(from: Long, to: Long): LiveData<Int>

    @Query("SELECT COUNT(*) FROM Image")
    fun countImages(): Int

    /**
     * Counts Image rows, not posts, so a post with three Image rows adds 3.
     */
    @Query("SELECT COUNT(*) FROM Image i JOIN Media m ON i.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id")
    fun getImageCount(id: Long): LiveData<Int>

    @Query("SELECT COUNT(*) FROM Image i JOIN Media m ON i.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun getImageCountInRange(from: Long, to: Long): LiveData<Int>

    @Query("SELECT COUNT(*) FROM Video")
    fun countVideoAndTimes(): Int

    /**
     * Counts Video rows joined to posts in the window; a Video whose idMedia has no Media row is
     * left out.
     */
    @Query("SELECT COUNT(*) FROM Video v JOIN Media m ON v.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id")
    fun getVideoAndTimeCount(id: Long): LiveData<Int>

    @Query("SELECT COUNT(*) FROM Video v JOIN Media m ON v.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun getVideoAndTimeCountInRange(from: Long, to: Long): LiveData<Int>

    /**
     * IFNULL turns the NULL that SUM returns for an empty table into 0, and SUM skips null
     * countLike values.
     */
    @Query("SELECT IFNULL(SUM(countLike), 0) FROM Media")
    fun countLikes(): Int

    @Query("SELECT IFNULL(SUM(countComment), 0) FROM Media")
    fun countComments(): Int

    @Query("SELECT IFNULL(SUM(videoViewCount), 0) FROM Video")
    fun countVideoViews(): Int

    /**
     * Adds countLike over the posts in the window: posts with 10 and 4 likes give 14, and no posts
     * gives 0.
     */
    @Query("SELECT IFNULL(SUM(m.countLike), 0) FROM Media m WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id")
    fun getLikeCount(id: Long): LiveData<Int>

    @Query("SELECT IFNULL(SUM(m.countLike), 0) FROM Media m WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun getLikeCountInRange(from: Long, to: Long): LiveData<Int>

    @Query("SELECT v.idMedia, v.displayUrl, v.videoUrl, v.videoViewCount, m.takenAt, m.code FROM Video v JOIN Media m ON v.idMedia = m.id ORDER BY m.takenAt DESC")
    fun getVideoAndTimeSource(): DataSource.Factory<Int, VideoAndTime>

    @Query("SELECT IFNULL(SUM(m.countComment), 0) FROM Media m WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id")
    fun getCommentCount(id: Long): LiveData<Int>

    @Query("SELECT IFNULL(SUM(m.countComment), 0) FROM Media m WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun getCommentCountInRange(from: Long, to: Long): LiveData<Int>

    /**
     * Sums videoViewCount over all Video rows with no time limit; getViewCountInRange applies a
     * window.
     */
    @Query("SELECT IFNULL(SUM(videoViewCount), 0) FROM Video")
    fun getViewCount(): LiveData<Int>

    /**
     * Ranks all videos by view count, highest first; getViewSourceInRange limits them to [from,
     * to).
     */
    @Query("SELECT v.idMedia, v.displayUrl, v.videoUrl, v.videoViewCount, m.takenAt, m.code FROM Video v JOIN Media m ON v.idMedia = m.id ORDER BY v.videoViewCount DESC")
    fun getViewSource(): DataSource.Factory<Int, VideoAndTime>

    @Query("SELECT v.idMedia, v.displayUrl, v.videoUrl, v.videoViewCount, m.takenAt, m.code FROM Video v JOIN Media m ON v.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to ORDER BY v.videoViewCount DESC")
    fun getViewSourceInRange(from: Long, to: Long): DataSource.Factory<Int, VideoAndTime>

    /**
     * Counts UserTag rows, not distinct users or posts.
     */
    @Query("SELECT COUNT(*) FROM UserTag")
    fun getTagCount(): LiveData<Int>

    /**
     * Posts in the inclusive window, fewest likes first.
     */
    @Query("SELECT * FROM Media WHERE takenAt >= :id - 86400 AND takenAt <= :id ORDER BY countLike ASC")
    fun getMediaSource(id: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY countLike ASC")
    fun getMediaSourceInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    /**
     * DISTINCT id counts each liker once, so one user liking five posts adds 1.
     */
    @Query("SELECT COUNT(DISTINCT id) FROM Liker")
    fun getLikerCount(): LiveData<Int>

    /**
     * Returns the distinct usernames of likers on posts in the inclusive window, in no specified
     * order.
     */
    @Query("SELECT DISTINCT l.userName FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id")
    fun getUsernames(id: Long): LiveData<List<String>>

    @Query("SELECT DISTINCT l.userName FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun getUsernamesInRange(from: Long, to: Long): LiveData<List<String>>

    /**
     * Returns videos in the inclusive window ranked by view count, while getVideoAndTimes orders
     * the same rows by time.
     */
    @Query("SELECT v.idMedia, v.displayUrl, v.videoUrl, v.videoViewCount, m.takenAt, m.code FROM Video v JOIN Media m ON v.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id ORDER BY v.videoViewCount DESC")
    fun getAllVideoAndTimes(id: Long): DataSource.Factory<Int, VideoAndTime>

    /**
     * Posts in the inclusive window, most comments first; getMediaSourceByUser below is the
     * ascending twin.
     */
    @Query("SELECT * FROM Media WHERE takenAt >= :id - 86400 AND takenAt <= :id ORDER BY countComment DESC")
    fun getMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY countComment DESC")
    fun getMediaByOwnerInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media ORDER BY takenAt DESC")
    fun getAllMedia(): DataSource.Factory<Int, Media>

    /**
     * Keeps posts whose id appears as an idMedia in UserTag, meaning posts with at least one user
     * tag, within the window.
     */
    @Query("SELECT * FROM Media WHERE id IN (SELECT idMedia FROM UserTag) AND takenAt >= :id - 86400 AND takenAt <= :id ORDER BY takenAt DESC")
    fun getMediaByTag(id: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE id IN (SELECT idMedia FROM UserTag) AND takenAt >= :from AND takenAt < :to ORDER BY takenAt DESC")
    fun getMediaByTagInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    @Query("SELECT DISTINCT userName FROM Liker")
    fun getMediaUsernames(): LiveData<List<String>>


    @Query("SELECT * FROM Media WHERE takenAt >= :id - 86400 AND takenAt <= :id ORDER BY countComment ASC")
    fun getMediaSourceByUser(id: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY countComment ASC")
    fun getMediaSourceByUserInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    /**
     * All posts by countLike, highest first; the ByOwner and InRange forms add the inclusive or
     * half-open window.
     */
    @Query("SELECT * FROM Media ORDER BY countLike DESC")
    fun getTopMedia(): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :id - 86400 AND takenAt <= :id ORDER BY countLike DESC")
    fun getTopMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY countLike DESC")
    fun getTopMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    @Query("SELECT * FROM Media ORDER BY takenAt DESC")
    fun getRecentMedia(): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :id - 86400 AND takenAt <= :id ORDER BY takenAt DESC")
    fun getRecentMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY takenAt DESC")
    fun getRecentMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    /**
     * Oldest first, the reverse of getRecentMedia, with the same three scopes.
     */
    @Query("SELECT * FROM Media ORDER BY takenAt ASC")
    fun getOldMedia(): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :id - 86400 AND takenAt <= :id ORDER BY takenAt ASC")
    fun getOldMediaByOwner(id: Long): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY takenAt ASC")
    fun getOldMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>


    /**
     * isVideo = 1 matches rows stored as true; these three type filters ignore time.
     */
    @Query("SELECT * FROM Media WHERE isVideo = 1 ORDER BY takenAt DESC")
    fun getVideoMedia(): DataSource.Factory<Int, Media>

    /**
     * Single photos are neither video nor sidecar, so a sidecar post is excluded here and returned
     * by getCarouselMedia.
     */
    @Query("SELECT * FROM Media WHERE isVideo = 0 AND isSidecar = 0 ORDER BY takenAt DESC")
    fun getPhotoMedia(): DataSource.Factory<Int, Media>

    @Query("SELECT * FROM Media WHERE isSidecar = 1 ORDER BY takenAt DESC")
    fun getCarouselMedia(): DataSource.Factory<Int, Media>

    @Query("SELECT COUNT(*) FROM Media WHERE isVideo = 1")
    fun getVideoCount(): LiveData<Int>

    /** The post lists' orders that the forms above lack: popularity is likes and comments. */
    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY IFNULL(countLike, 0) + IFNULL(countComment, 0) DESC")
    fun getPopularMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    /**
     * Ascending twin of getPopularMediaInRange: a post with 2 likes and 1 comment scores 3 and
     * comes before one with 10 and 0. IFNULL counts a null countLike or countComment as 0.
     */
    @Query("SELECT * FROM Media WHERE takenAt >= :from AND takenAt < :to ORDER BY IFNULL(countLike, 0) + IFNULL(countComment, 0) ASC")
    fun getUnpopularMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    /**
     * Returns only video posts in [from, to), most viewed first, reading videoViewCount from Media
     * itself rather than from Video.
     */
    @Query("SELECT * FROM Media WHERE isVideo = 1 AND takenAt >= :from AND takenAt < :to ORDER BY videoViewCount DESC")
    fun getViewedMediaInRange(from: Long, to: Long): DataSource.Factory<Int, Media>

    /**
     * Sums views from the Video table for posts in [from, to); no matching rows gives 0.
     */
    @Query("SELECT IFNULL(SUM(v.videoViewCount), 0) FROM Video v JOIN Media m ON v.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun getViewCountInRange(from: Long, to: Long): LiveData<Int>

    /**
     * Empties Media only. Video, Image, Liker, HashTag and UserTag rows stay and drop out of every
     * joined query until their posts are inserted again.
     */
    @Query("DELETE FROM Media")
    fun deleteAll()
}
