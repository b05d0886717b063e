/*
 * Room access to the Viewer table: paged reads ordered by count, highest first, with an optional
 * username filter, plus bulk upserts and a delete-all.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.paging.DataSource

import com.privoto.analytics.model.Viewer

@Dao
interface ViewerDao {

    @Query("SELECT * FROM Viewer ORDER BY count DESC")
    fun getViewers(): DataSource.Factory<Int, Viewer>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertViewers(viewers: List<Viewer>)

    @Query("SELECT * FROM Viewer WHERE username LIKE '%' || :query || '%' ORDER BY count DESC")
    fun searchViewers(query: String): DataSource.Factory<Int, Viewer>

    @Query("DELETE FROM Viewer")
    fun deleteAll()
}
