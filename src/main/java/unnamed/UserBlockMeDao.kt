/*
 * Room access to the UserBlockMe table: a paged source of all rows, a username search, single
 * upserts, deletes by id or in full, and a live row count.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.UserBlockMe

@Dao
interface UserBlockMeDao {
    @get:Query("SELECT * FROM UserBlockMe")
    val blockers: DataSource.Factory<Int, UserBlockMe>

    /**
     * query "x" matches usernames containing x, and a null query matches none.
     */
    @Query("SELECT * FROM UserBlockMe WHERE username LIKE '%' || :query || '%'")
    fun searchBlockers(query: String?): DataSource.Factory<Int, UserBlockMe>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBlocker(blocker: UserBlockMe)

    @Query("DELETE FROM UserBlockMe WHERE id = :id")
    fun deleteById(id: Long)

    @Query("SELECT COUNT(*) FROM UserBlockMe")
    fun getBlockerCount(): LiveData<Int>

    @Query("DELETE FROM UserBlockMe")
    fun deleteAll()
}
