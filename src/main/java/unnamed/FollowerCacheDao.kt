package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.privoto.analytics.model.FollowerCache

/**
 * The followers as of the last sync, which the next sync compares against.
 */
@Dao
interface FollowerCacheDao {
    @get:Query("SELECT * FROM FollowerCache")
    val all: List<FollowerCache>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<FollowerCache>)

    @Query("DELETE FROM FollowerCache")
    fun deleteAll()

    @Query("DELETE FROM FollowerCache WHERE id = :id")
    fun deleteById(id: Long)
}
