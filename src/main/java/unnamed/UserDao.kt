/*
 * Room access to the User table: live and one-shot reads of all users, a live read by id, an
 * upsert, one statement that rewrites six counters, per-counter LiveData reads, and deletes by id.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.lifecycle.LiveData

import com.privoto.analytics.model.User

@Dao
interface UserDao {
    @get:Query("SELECT * FROM User")
    val users: LiveData<List<User>>

    /**
     * The LiveData carries null while no stored user has this id.
     */
    @Query("SELECT * FROM User WHERE id = :id")
    fun getUserById(id: Long): LiveData<User>

    /**
     * Sets all six counters at once, mapping fc to followerCount, fi to followingCount, pc to
     * postCount, lc to likeCount, cc to commentCount and vc to viewCount. An unknown id changes
     * nothing.
     */
    @Query("UPDATE User SET followerCount = :fc, followingCount = :fi, postCount = :pc, likeCount = :lc, commentCount = :cc, viewCount = :vc WHERE id = :id")
    fun updateUserCounts(
        id: Long,
        fc: Int,
        fi: Int,
        pc: Int,
        lc: Int,
        cc: Int,
        vc: Int
    )

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)

    /**
     * This is read once rather than observed.
     */
    @get:Query("SELECT * FROM User")
    val allUsersNow: List<User>

    /**
     * Each counter read observes one column of one row and re-emits when the User table changes.
     */
    @Query("SELECT followerCount FROM User WHERE id = :id")
    fun getFollowerCount(id: Long): LiveData<Int>

    @Query("SELECT followingCount FROM User WHERE id = :id")
    fun getFollowingCount(id: Long): LiveData<Int>

    @Query("SELECT postCount FROM User WHERE id = :id")
    fun getPostCount(id: Long): LiveData<Int>

    @Query("SELECT likeCount FROM User WHERE id = :id")
    fun getLikeCount(id: Long): LiveData<Int>

    @Query("SELECT commentCount FROM User WHERE id = :id")
    fun getCommentCount(id: Long): LiveData<Int>

    @Query("SELECT viewCount FROM User WHERE id = :id")
    fun getViewCount(id: Long): LiveData<Int>

    @Query("DELETE FROM User WHERE id = :id")
    fun removeUser(id: Long)

    /**
     * Runs the same DELETE as removeUser.
     */
    @Query("DELETE FROM User WHERE id = :id")
    fun clearUser(id: Long)
}
