package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.paging.DataSource
import com.privoto.analytics.model.Commenter
import com.privoto.analytics.model.LikeAndComment

/**
 * The commenters of the account's posts, one row per comment author and post.
 */
@Dao
interface CommenterDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<Commenter>)

    @Query("DELETE FROM Commenter")
    fun deleteAll()

    /** Commenters of the posts taken in [from, to) matching query, with the number of those posts each commented on, most first. */
    @Query("SELECT c.uid, c.id, c.userName, c.profilePicUrl, c.idMedia, c.myId, 0 AS countLike, COUNT(DISTINCT c.idMedia) AS countComment FROM Commenter c JOIN Media m ON c.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND c.userName LIKE '%' || :query || '%' GROUP BY c.id ORDER BY countComment DESC, c.userName")
    fun searchCommentersInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, Commenter>

    /** The same, least first. */
    @Query("SELECT c.uid, c.id, c.userName, c.profilePicUrl, c.idMedia, c.myId, 0 AS countLike, COUNT(DISTINCT c.idMedia) AS countComment FROM Commenter c JOIN Media m ON c.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND c.userName LIKE '%' || :query || '%' GROUP BY c.id ORDER BY countComment ASC, c.userName")
    fun searchRecentCommentersInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, Commenter>

    /** Users who liked or commented on the posts taken in [from, to), matching query: posts liked, posts commented and their sum, most first. */
    @Query(LIKE_COMMENTS + " ORDER BY totalCount DESC, u.userName")
    fun searchLikeCommentsInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, LikeAndComment>

    /** The same, least first. */
    @Query(LIKE_COMMENTS + " ORDER BY totalCount ASC, u.userName")
    fun searchRecentLikeCommentsInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, LikeAndComment>

    companion object {
        private const val LIKE_COMMENTS = "SELECT u.id, IFNULL(u.userName, '') AS userName, IFNULL(u.profilePicUrl, '') AS profilePicUrl, " +
            "SUM(u.liked) AS countLike, SUM(u.commented) AS countComment, SUM(u.liked) + SUM(u.commented) AS totalCount FROM (" +
            "SELECT l.id, l.userName, l.profilePicUrl, 1 AS liked, 0 AS commented FROM Liker l JOIN Media m ON l.idMedia = m.id " +
            "WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY l.id, l.idMedia UNION ALL " +
            "SELECT c.id, c.userName, c.profilePicUrl, 0, 1 FROM Commenter c JOIN Media m ON c.idMedia = m.id " +
            "WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY c.id, c.idMedia) u " +
            "WHERE u.userName LIKE '%' || :query || '%' GROUP BY u.id"
    }
}
