/*
 * Bulk-upserts Video rows, replacing any with a clashing primary key, and empties the Video table.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.privoto.analytics.model.Video

@Dao
interface VideoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVideos(videos: List<Video>)

    @Query("DELETE FROM Video")
    fun deleteAll()
}
