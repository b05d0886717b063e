/*
 * Room access to the LostFollower table: paged all and search sources, single and bulk upserts, id
 * and isNew counts, a live row count, deletes, and updates to the viewer flags, isNew and isLoad.
 * LostFollowerRepository uses the search, count and conditional-delete paths.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.LostFollower

@Dao
interface LostFollowerDao {

    @Query("SELECT * FROM LostFollower")
    fun getAllLostFollowers(): DataSource.Factory<Int, LostFollower>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLostFollowers(lostFollowers: List<LostFollower>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLostFollower(follower: LostFollower)

    /**
     * q = "mi" becomes '%mi%'; a null q yields a NULL pattern and no rows.
     */
    @Query("SELECT * FROM LostFollower WHERE username LIKE '%' || :q || '%'")
    fun searchLostFollowers(q: String?): DataSource.Factory<Int, LostFollower>

    @Query("SELECT COUNT(*) FROM LostFollower WHERE id = :id")
    fun countById(id: Long): Int

    @Query("UPDATE LostFollower SET followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlag(id: Long, flag: Boolean)

    @Query("UPDATE LostFollower SET requestedByViewer = :removed, followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    /**
     * Counts rows whose isNew is stored as 1, which is how Room encodes true.
     */
    @Query("SELECT COUNT(*) FROM LostFollower WHERE isNew = 1")
    fun countNew(): Int

    @Query("SELECT COUNT(*) FROM LostFollower")
    fun getLostFollowerCount(): LiveData<Int>

    @Query("DELETE FROM LostFollower WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Writes isNew for one row, and countNew counts that row while the value is true.
     */
    @Query("UPDATE LostFollower SET isNew = :isNew WHERE id = :id")
    fun setFollowerState(id: Long, isNew: Boolean)

    @Query("DELETE FROM LostFollower")
    fun deleteAll()

    // The row actions' busy flag (CommentRepository).
    @Query("UPDATE LostFollower SET isLoad = :busy WHERE id = :id")
    fun setLoad(id: Long, busy: Boolean)

    @Query("UPDATE LostFollower SET isLoad = :busy")
    fun setAllLoad(busy: Boolean)
}
