/*
 * Room access to the GainFollower table: paged all and search sources, upserts, id counts for
 * existence checks, a live row count, deletes, and updates to followedByViewer, requestedByViewer,
 * isNew and isLoad. GainFollowerRepository drives the search, count and removal paths.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.GainFollower

@Dao
interface GainFollowerDao {

    @Query("SELECT * FROM GainFollower")
    fun getAllGainFollowers(): DataSource.Factory<Int, GainFollower>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGainFollower(follower: GainFollower)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGainFollowers(follower: List<GainFollower>)

    /**
     * q = "jo" yields the pattern '%jo%'. A null q gives a NULL pattern, so nothing matches;
     * GainFollowerRepository sends blank queries to getAllGainFollowers instead.
     */
    @Query("SELECT * FROM GainFollower WHERE username LIKE '%' || :q || '%'")
    fun searchGainFollowers(q: String?): DataSource.Factory<Int, GainFollower>

    /**
     * Returns how many rows carry id; removeIfExists deletes only when the count is non-zero.
     */
    @Query("SELECT COUNT(*) FROM GainFollower WHERE id = :id")
    fun countById(id: Long): Int

    @Query("UPDATE GainFollower SET followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlag(id: Long, flag: Boolean)

    @Query("UPDATE GainFollower SET requestedByViewer = :removed, followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    @Query("SELECT COUNT(*) FROM GainFollower")
    fun getGainFollowerCount(): LiveData<Int>

    @Query("DELETE FROM GainFollower WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * isNew goes into the isNew column of one row, separate from the isLoad flag that setLoad and
     * setAllLoad write.
     */
    @Query("UPDATE GainFollower SET isNew = :isNew WHERE id = :id")
    fun setFollowerState(id: Long, isNew: Boolean)

    @Query("DELETE FROM GainFollower")
    fun deleteAll()

    // The row actions' busy flag (CommentRepository).
    @Query("UPDATE GainFollower SET isLoad = :busy WHERE id = :id")
    fun setLoad(id: Long, busy: Boolean)

    @Query("UPDATE GainFollower SET isLoad = :busy")
    fun setAllLoad(busy: Boolean)
}
