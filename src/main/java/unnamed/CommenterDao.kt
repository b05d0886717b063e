package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.privoto.analytics.model.Commenter

/**
 * The commenters of the account's posts, one row per comment author and post.
 */
@Dao
interface CommenterDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<Commenter>)

    @Query("DELETE FROM Commenter")
    fun deleteAll()
}
