/*
 * Bulk-upserts Liked rows, empties the table, and counts rows with a given id, where a non-zero
 * count means present.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.privoto.analytics.model.Liked

@Dao
interface LikedDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLiked(liked: List<Liked>)

    @Query("DELETE FROM Liked")
    fun deleteAll()

    @Query("SELECT COUNT(*) FROM Liked WHERE id = :id")
    fun countById(id: Long): Int
}
