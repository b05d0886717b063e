package unnamed

import androidx.lifecycle.LiveData

import com.privoto.analytics.model.User

interface UserDao {
    val users: LiveData<List<User>>

    /**
     * Both the LiveData and the User value it carries may be null.
     */
    fun getUserById(id: Long): LiveData<User?>?

    fun updateUserCounts(
        id: Long,
        fc: Int,
        fi: Int,
        pc: Int,
        lc: Int,
        cc: Int,
        vc: Int
    )

    fun insertUser(user: User)

    /**
     * This is read once rather than observed. Both the list and its items may be null.
     */
    val allUsersNow: List<User?>?

    fun getFollowerCount(id: Long): LiveData<Int>

    fun getFollowingCount(id: Long): LiveData<Int>

    fun getPostCount(id: Long): LiveData<Int>

    fun getLikeCount(id: Long): LiveData<Int>

    fun getCommentCount(id: Long): LiveData<Int>

    fun getViewCount(id: Long): LiveData<Int>

    fun removeUser(id: Long)

    fun clearUser(id: Long)
}
