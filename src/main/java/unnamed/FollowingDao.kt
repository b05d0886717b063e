/*
 * Room queries for the Following table plus reads of the Follower and Media tables: paged sources
 * in stored or username order, username lists, live counts, time-window media counts, load-flag
 * updates, and the followings that are absent from Follower. LiveData and DataSource results
 * refresh when their tables change; plain returns run on the caller's thread.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.Following

@Dao
interface FollowingDao {

    /**
     * Pages the Follower table in stored order; getFollowerHistory runs the identical query.
     */
    @Query("SELECT * FROM Follower")
    fun getFollowerSource(): DataSource.Factory<Int, Follower>

    @Query("SELECT * FROM Follower WHERE username LIKE '%' || :query || '%'")
    fun searchFollowers(query: String): DataSource.Factory<Int, Follower>

    @Query("DELETE FROM Following WHERE id = :id")
    fun deleteById(id: Long)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFollowing(following: Following)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFollowings(following: List<Following>)


    @Query("SELECT * FROM Following WHERE username LIKE '%' || :query || '%'")
    fun searchFollowings(query: String): DataSource.Factory<Int, Following>

    @Query("SELECT * FROM Following")
    fun getAllFollowingsNow(): List<Following>

    @Query("SELECT * FROM Following")
    fun getAllFollowings(): DataSource.Factory<Int, Following>

    /**
     * Uses the same filter as searchFollowings but orders by username; searchFollowingsSorted runs
     * an identical query.
     */
    @Query("SELECT * FROM Following WHERE username LIKE '%' || :query || '%' ORDER BY username")
    fun searchByUsername(query: String): DataSource.Factory<Int, Following>

    @Query("SELECT username FROM Following")
    fun getFollowingUsernames(): LiveData<List<String>>

    /**
     * Reads Follower usernames; getAllFollowerUsernames runs the identical query.
     */
    @Query("SELECT username FROM Follower")
    fun getUsernames(): LiveData<List<String>>

    @Query("SELECT * FROM Follower WHERE username LIKE '%' || :query || '%' ORDER BY username")
    fun searchFollowersByName(query: String): DataSource.Factory<Int,Follower>

    @Query("SELECT * FROM Following ORDER BY username")
    fun getAllFollowingsSorted(): DataSource.Factory<Int, Following>

    @Query("SELECT * FROM Following WHERE username LIKE '%' || :query || '%' ORDER BY username")
    fun searchFollowingsSorted(query: String): DataSource.Factory<Int, Following>

    @Query("SELECT COUNT(*) FROM Following")
    fun getFollowingCount(): LiveData<Int>

    @Query("SELECT * FROM Following ORDER BY username")
    fun getFollowingsByName(): DataSource.Factory<Int, Following>

    /**
     * strftime('%s', 'now') gives the current Unix time in seconds, so with now = 1,000,000 this
     * counts Media with takenAt >= 913,600. takenAt must hold seconds for the window to span 24
     * hours.
     */
    @Query("SELECT COUNT(*) FROM Media WHERE takenAt >= strftime('%s', 'now') - 86400")
    fun getCountLatest(): LiveData<Int>

    /**
     * Same form with a 604800-second window, seven days.
     */
    @Query("SELECT COUNT(*) FROM Media WHERE takenAt >= strftime('%s', 'now') - 604800")
    fun getCountWeek(): LiveData<Int>

    /**
     * Same form with a 2592000-second window, thirty days.
     */
    @Query("SELECT COUNT(*) FROM Media WHERE takenAt >= strftime('%s', 'now') - 2592000")
    fun getCountMonth(): LiveData<Int>

    @Query("SELECT username FROM Follower")
    fun getAllFollowerUsernames(): LiveData<List<String>>

    @Query("SELECT * FROM Follower")
    fun getFollowerHistory(): DataSource.Factory<Int, Follower>

    @Query("SELECT COUNT(*) FROM Media")
    fun getCountTotal(): LiveData<Int>

    /**
     * Empties Following only; Follower and Media rows stay.
     */
    @Query("DELETE FROM Following")
    fun clearAll()

    // The row actions' busy flag (CommentRepository).
    @Query("UPDATE Following SET isLoad = :busy WHERE id = :id")
    fun setLoad(id: Long, busy: Boolean)

    /**
     * Sets isLoad to busy on every Following row.
     */
    @Query("UPDATE Following SET isLoad = :busy")
    fun setAllLoad(busy: Boolean)

    /** Followed users who don't follow back, as Follower rows (FollowersViewModel.notFollowers). */
    @Query("SELECT * FROM Following WHERE id NOT IN (SELECT id FROM Follower)")
    fun getNotFollowers(): DataSource.Factory<Int, Follower>

    /**
     * Adds the username filter to the anti-join of getNotFollowers: a Following row with id 7
     * comes back only when no Follower row has id 7 and its username contains query.
     */
    @Query("SELECT * FROM Following WHERE id NOT IN (SELECT id FROM Follower) AND username LIKE '%' || :query || '%'")
    fun searchNotFollowers(query: String): DataSource.Factory<Int, Follower>
}
