/*
 * Room access to the FollowerPending table: paged all and search sources, bulk upserts, id counts,
 * a live row count, deletes, and updates to the isLoad and viewer flags of one row or of all rows.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.FollowerPending

@Dao
interface FollowerPendingDao {

    @Query("SELECT * FROM FollowerPending")
    fun getAllPending(): DataSource.Factory<Int, FollowerPending>

    /**
     * query "ab" becomes the pattern '%ab%', so usernames containing ab in any ASCII case match.
     */
    @Query("SELECT * FROM FollowerPending WHERE username LIKE '%' || :query || '%'")
    fun searchPending(query: String): DataSource.Factory<Int,FollowerPending>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPending(follower: List<FollowerPending>)

    @Query("SELECT COUNT(*) FROM FollowerPending WHERE id = :id")
    fun countById(id:Long): Int

    @Query("SELECT COUNT(*) FROM FollowerPending")
    fun countPending(): LiveData<Int>

    @Query("DELETE FROM FollowerPending WHERE id = :id")
    fun deleteById(id: Long)

    @Query("DELETE FROM FollowerPending")
    fun deleteAll()

    // The row actions' busy flag (CommentRepository).
    @Query("UPDATE FollowerPending SET isLoad = :busy WHERE id = :id")
    fun setLoad(id: Long, busy: Boolean)

    /**
     * Has no WHERE clause, so isLoad is set to busy on every row at once.
     */
    @Query("UPDATE FollowerPending SET isLoad = :busy")
    fun setAllLoad(busy: Boolean)

    /**
     * removed goes into requestedByViewer and flag into followedByViewer, both in the same
     * statement.
     */
    @Query("UPDATE FollowerPending SET requestedByViewer = :removed, followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)
}
