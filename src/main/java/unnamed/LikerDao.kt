/*
 * Room queries that fold Liker rows into one row per liker id with countLike, the number of like
 * rows that liker left. Rankings run most likes first or, in the Recent forms, fewest first. Each
 * ranking comes unscoped, for media in the 86400 up to an :id timestamp, or for media in a [from,
 * to) window, with username-filtered twins. The FollowLikers forms also drop anyone whose id is in
 * Follower. A few queries return LiveData lists to observe directly and the rest return DataSource
 * factories for paging; the insert, delete and count run on the caller's thread.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Liker

@Dao
interface LikerDao {

    /**
     * Returns a LiveData of the whole list, loaded at once rather than paged; getLikerSource runs
     * the same query for paging. uid, userName, profilePicUrl and idMedia come from one
     * unspecified row of each id's group.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getLikers(): LiveData<List<Liker>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLikers(likers: List<Liker>)

    /**
     * The WHERE runs before GROUP BY, so countLike counts only matching rows. The query "ann"
     * keeps userName values containing ann in any ASCII case, and a null query keeps none.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l WHERE l.userName LIKE '%' || :query || '%' GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchLikers(query: String?): DataSource.Factory<Int, Liker>

    /**
     * Joins to Media and keeps likes on posts with takenAt from id - 86400 to id inclusive: id =
     * 500,000 keeps 413,600 through 500,000. Likes on posts with no Media row are dropped.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getLikersByOwner(id: Long): LiveData<List<Liker>>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id AND l.userName LIKE '%' || :query || '%' GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchLikersByOwner(id: Long, query: String?): DataSource.Factory<Int, Liker>

    /**
     * Half-open window, takenAt >= from and < to. countLike is the liker's likes within the window
     * only, not overall.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getLikersInRange(from: Long, to: Long): LiveData<List<Liker>>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND l.userName LIKE '%' || :query || '%' GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchLikersInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, Liker>


    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getLikerSource(): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l WHERE l.userName LIKE '%' || :query || '%' GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchLikerSource(query: String?): DataSource.Factory<Int, Liker>

    /**
     * Paging version of the inclusive window used by getLikersByOwner.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getLikerSourceByOwner(id: Long): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id AND l.userName LIKE '%' || :query || '%' GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchLikerSourceByOwner(id: Long, query: String?): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getLikerSourceInRange(from: Long, to: Long): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND l.userName LIKE '%' || :query || '%' GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchLikerSourceInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, Liker>


    /**
     * NOT IN (SELECT id FROM Follower) keeps likers absent from the Follower table: a liker with
     * id 42 is dropped once a Follower row has id 42.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l WHERE l.id NOT IN (SELECT id FROM Follower) GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getFollowLikers(): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l WHERE l.userName LIKE '%' || :query || '%' AND l.id NOT IN (SELECT id FROM Follower) GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchFollowLikers(query: String?): DataSource.Factory<Int, Liker>

    /**
     * Combines the inclusive :id window with the Follower exclusion.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id AND l.id NOT IN (SELECT id FROM Follower) GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getFollowLikersByOwner(id: Long): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id AND l.userName LIKE '%' || :query || '%' AND l.id NOT IN (SELECT id FROM Follower) GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchFollowLikersByOwner(id: Long, query: String?): DataSource.Factory<Int, Liker>

    /**
     * Applies the [from, to) window plus the Follower exclusion; the twin below adds the username
     * filter.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND l.id NOT IN (SELECT id FROM Follower) GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun getFollowLikersInRange(from: Long, to: Long): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND l.userName LIKE '%' || :query || '%' AND l.id NOT IN (SELECT id FROM Follower) GROUP BY l.id ORDER BY COUNT(*) DESC")
    fun searchFollowLikersInRange(
        from: Long,
        to: Long,
        query: String
    ): DataSource.Factory<Int, Liker>


    /**
     * Ascending by count, so a liker with one like sorts before one with five; ties have no
     * defined order.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l GROUP BY l.id ORDER BY COUNT(*) ASC")
    fun getRecentLikers(): DataSource.Factory<Int, Liker>

    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id GROUP BY l.id ORDER BY COUNT(*) ASC")
    fun getRecentLikersByOwner(id: Long): DataSource.Factory<Int, Liker>

    /**
     * Fewest likes first inside the [from, to) window.
     */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY l.id ORDER BY COUNT(*) ASC")
    fun getRecentLikersInRange(from: Long, to: Long): DataSource.Factory<Int, Liker>

    /** The least likes first: the range search twin of getRecentLikersInRange. */
    @Query("SELECT l.uid, l.id, l.userName, l.profilePicUrl, l.idMedia, COUNT(*) AS countLike FROM Liker l JOIN Media m ON l.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND l.userName LIKE '%' || :query || '%' GROUP BY l.id ORDER BY COUNT(*) ASC")
    fun searchRecentLikersInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, Liker>

    /**
     * Empties Liker; Media rows are untouched, so liker queries return nothing until likers are
     * inserted again.
     */
    @Query("DELETE FROM Liker")
    fun deleteAll()

    /**
     * Counts like rows for id, not distinct likers: a user who liked three posts gives 3.
     */
    @Query("SELECT COUNT(*) FROM Liker WHERE id = :id")
    fun countLikers(id: Long): Int
}
