/*
 * Room queries that fold UserTag rows into one row per tagged user id with countTag, the number of
 * tag rows for that user, most-tagged first. Variants cover all rows, media taken in the 86400 up
 * to an :id timestamp inclusive, and a [from, to) window. Each variant has a username-filtered
 * twin.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.paging.DataSource

import com.privoto.analytics.model.UserTag

@Dao
interface UserTagDao {
    /**
     * uid, username, fullName, profilePicUrl and idMedia come from one unspecified row of each
     * id's group; a user tagged on four posts gets countTag 4.
     */
    @get:Query("SELECT t.uid, t.id, t.username, t.fullName, t.profilePicUrl, t.idMedia, COUNT(*) AS countTag FROM UserTag t GROUP BY t.id ORDER BY COUNT(*) DESC")
    val userTags: DataSource.Factory<Int, UserTag>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserTags(userTags: List<UserTag>)

    @Query("SELECT t.uid, t.id, t.username, t.fullName, t.profilePicUrl, t.idMedia, COUNT(*) AS countTag FROM UserTag t WHERE t.username LIKE '%' || :query || '%' GROUP BY t.id ORDER BY COUNT(*) DESC")
    fun searchUserTags(query: String?): DataSource.Factory<Int, UserTag>

    @Query("SELECT t.uid, t.id, t.username, t.fullName, t.profilePicUrl, t.idMedia, COUNT(*) AS countTag FROM UserTag t JOIN Media m ON t.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id GROUP BY t.id ORDER BY COUNT(*) DESC")
    fun getUserTagsByOwner(id: Long): DataSource.Factory<Int, UserTag>

    @Query("SELECT t.uid, t.id, t.username, t.fullName, t.profilePicUrl, t.idMedia, COUNT(*) AS countTag FROM UserTag t JOIN Media m ON t.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id AND t.username LIKE '%' || :query || '%' GROUP BY t.id ORDER BY COUNT(*) DESC")
    fun searchUserTagsByOwner(id: Long, query: String?): DataSource.Factory<Int, UserTag>

    @Query("SELECT t.uid, t.id, t.username, t.fullName, t.profilePicUrl, t.idMedia, COUNT(*) AS countTag FROM UserTag t JOIN Media m ON t.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY t.id ORDER BY COUNT(*) DESC")
    fun getUserTagsInRange(from: Long, to: Long): DataSource.Factory<Int, UserTag>

    /**
     * Filters by window and username before grouping, so countTag counts only matching tags; a
     * null query returns nothing.
     */
    @Query("SELECT t.uid, t.id, t.username, t.fullName, t.profilePicUrl, t.idMedia, COUNT(*) AS countTag FROM UserTag t JOIN Media m ON t.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND t.username LIKE '%' || :query || '%' GROUP BY t.id ORDER BY COUNT(*) DESC")
    fun searchUserTagsInRange(from: Long, to: Long, query: String?): DataSource.Factory<Int, UserTag>

    @Query("DELETE FROM UserTag")
    fun deleteAll()

    /**
     * Counts the raw tag rows for one user id, the ungrouped number behind countTag.
     */
    @Query("SELECT COUNT(*) FROM UserTag WHERE id = :id")
    fun countUserTags(id: Long): Int
}
