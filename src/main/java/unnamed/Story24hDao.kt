/*
 * Room access to the Story24h table: newest-first paged and snapshot reads, bulk upserts, live and
 * one-shot counts of stories and their views, and the Viewer usernames ranked by count.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Story24h

@Dao
interface Story24hDao {

    @Query("SELECT * FROM Story24h ORDER BY takenAt DESC")
    fun getStories(): DataSource.Factory<Int, Story24h>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStories(list: List<Story24h>)

    /**
     * Returns the same rows in the same order as getStories, but whole and on the caller's thread.
     */
    @Query("SELECT * FROM Story24h ORDER BY takenAt DESC")
    fun getStoriesNow(): List<Story24h>

    @Query("SELECT COUNT(*) FROM Story24h")
    fun getStoryCount(): LiveData<Int>

    /**
     * A story counts as unseen only when totalViewCount is exactly 0. countSeenStories counts
     * positive values, so rows with NULL fall in neither count.
     */
    @Query("SELECT COUNT(*) FROM Story24h WHERE totalViewCount = 0")
    fun getUnseenStoryCount(): LiveData<Int>

    @Query("SELECT COUNT(*) FROM Story24h")
    fun countStories(): Int

    @Query("SELECT IFNULL(SUM(totalViewCount), 0) FROM Story24h")
    fun countStoryViews(): Int

    @Query("SELECT COUNT(*) FROM Story24h WHERE totalViewCount > 0")
    fun countSeenStories(): Int

    /** The views of every story, added up. */
    @Query("SELECT IFNULL(SUM(totalViewCount), 0) FROM Story24h")
    fun getViewCount(): LiveData<Int>

    /**
     * Reads the Viewer table, not Story24h.
     */
    @Query("SELECT username FROM Viewer ORDER BY count DESC")
    fun getStoryUsernames(): LiveData<List<String>>

    @Query("DELETE FROM Story24h")
    fun deleteStories()
}
