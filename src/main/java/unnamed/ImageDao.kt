/*
 * Bulk-upserts Image rows, replacing any with a clashing primary key, and empties the Image table.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.privoto.analytics.model.Image

@Dao
interface ImageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertImages(images: List<Image>)

    @Query("DELETE FROM Image")
    fun deleteAll()

}
