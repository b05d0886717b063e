/*
 * Room access to the YouUnFollowed table: paged all and search sources, single upserts, an id
 * count, a live row count, deletes, and updates to followedByViewer, requestedByViewer and isLoad.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.YouUnFollowed

@Dao
interface YouUnFollowedDao {

    @Query("SELECT * FROM YouUnFollowed")
    fun getUnfollowedSource(): DataSource.Factory<Int, YouUnFollowed>

    /**
     * query "le" becomes '%le%'; a null query yields a NULL pattern and no rows.
     */
    @Query("SELECT * FROM YouUnFollowed WHERE username LIKE '%' || :query || '%'")
    fun searchUnfollowed(query: String?): DataSource.Factory<Int, YouUnFollowed>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUnfollowed(follower: YouUnFollowed)

    @Query("SELECT COUNT(*) FROM YouUnFollowed WHERE id = :id")
    fun countById(id: Long): Int

    @Query("UPDATE YouUnFollowed SET followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlag(id: Long, flag: Boolean)

    @Query("UPDATE YouUnFollowed SET requestedByViewer = :removed, followedByViewer = :flag WHERE id = :id")
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    @Query("SELECT COUNT(*) FROM YouUnFollowed")
    fun getUnfollowedCount(): LiveData<Int>

    @Query("DELETE FROM YouUnFollowed WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Writes the isNew argument into the isLoad column of one row, the same column that setAllLoad
     * sets for every row.
     */
    @Query("UPDATE YouUnFollowed SET isLoad = :isNew WHERE id = :id")
    fun setFollowerState(id: Long, isNew: Boolean)

    @Query("DELETE FROM YouUnFollowed")
    fun deleteAll()

    @Query("UPDATE YouUnFollowed SET isLoad = :busy")
    fun setAllLoad(busy: Boolean)
}
