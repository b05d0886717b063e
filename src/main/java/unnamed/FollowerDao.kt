/*
 * Room queries over the Follower table: paged full and username-filtered sources for lists,
 * existence counts, upserts that replace a row with a clashing key, flag and load-state updates,
 * and deletes. The LiveData count re-emits whenever Room sees the table change, while the Int and
 * Unit methods run on the caller's thread.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Follower

/**
 * FollowerRepository treats any non-zero existsById result as presence.
 */
@Dao
interface FollowerDao {
    @Query("SELECT * FROM Follower")
    fun getAllFollowers(): DataSource.Factory<Int, Follower>

    /**
     * The pattern '%' || q || '%' matches q anywhere in username, ASCII case-insensitively: q =
     * "an" matches "daniel" and "ANNA". A null q makes the pattern NULL, so no row matches.
     */
    @Query("SELECT * FROM Follower WHERE username LIKE '%' || :q || '%'")
    fun searchFollowers(q: String?): DataSource.Factory<Int, Follower>

    @Query("SELECT COUNT(*) FROM Follower WHERE id = :id")
    fun countById(id: Long): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(follower: Follower)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFollowers(follower: List<Follower>)


    @Query("UPDATE Follower SET followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlag(id: Long, flag: Boolean)

    /**
     * Writes removed into requestedByViewer and flag into followedByViewer in one statement, so
     * both columns change together.
     */
    @Query("UPDATE Follower SET requestedByViewer = :removed, followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    @Query("DELETE FROM Follower")
    fun deleteAll()

    @Query("SELECT COUNT(*) FROM Follower")
    fun getFollowerCount(): LiveData<Int>

    @Query("SELECT COUNT(*) FROM Follower WHERE id = :id")
    fun existsById(id: Long): Int

    /**
     * Writes the isNew argument into the isLoad column of one row; setAllLoad sets the same column
     * for every row.
     */
    @Query("UPDATE Follower SET isLoad = :isNew WHERE id = :id")
    fun setFollowerState(id: Long, isNew: Boolean)


    @Query("DELETE FROM Follower WHERE id = :id")
    fun deleteById(id: Long)

    @Query("UPDATE Follower SET isLoad = :busy")
    fun setAllLoad(busy: Boolean)
}
