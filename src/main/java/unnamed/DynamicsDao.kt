package unnamed

import androidx.room.Dao
import androidx.room.Query

/**
 * The follower-count points over time (FollowDataTime); the sync empties them.
 */
@Dao
interface DynamicsDao {
    @Query("DELETE FROM FollowDataTime")
    fun deleteAll()
}

/**
 * The history side of the same points; the sync empties it with the rest.
 */
@Dao
interface DynamicsHistoryDao {
    @Query("DELETE FROM FollowDataTime")
    fun deleteAll()
}
