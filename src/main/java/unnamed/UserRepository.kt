/*
 * Wraps the user table for the current account, whose id comes from the Hawk key
 * "id_user_current". The reads hand back Room LiveData tied to accountId, while deleteCurrentUser
 * and updateFollowStats read the key again on each call and so may act on a newer id before
 * refresh() runs.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.model.User
import com.orhanobut.hawk.Hawk

class UserRepository(application: Application) {

    private val userDao = UserRoomDB.getInstance(application).userDao()
    /**
     * Read when the repository is built and again by refresh(); 0L when no current id is stored.
     * Other changes to "id_user_current" do not reach the queries below that use accountId.
     */
    private var accountId = Hawk.get("id_user_current",0L)

    private val searchQuery = MutableLiveData<String>()

    /**
     * Each LiveData returned here stays bound to the id held at call time; a later refresh()
     * affects only calls made after it.
     */
    fun getUser(): LiveData<User> {
        return userDao.getUserById(accountId)
    }

    fun getAllUsers(): LiveData<List<User>> {
        return userDao.users
    }
    /**
     * Returns a plain list rather than LiveData, so the read happens at call time on the caller's
     * thread.
     */
    fun getUsers(): List<User>{
        return  userDao.allUsersNow
    }
    fun getFollowerCount(): LiveData<Int> {
        return userDao.getFollowerCount(accountId)
    }
    fun getFollowingCount(): LiveData<Int> {
        return userDao.getFollowingCount(accountId)
    }
    fun getMutualCount(): LiveData<Int> {
        return userDao.getPostCount(accountId)
    }

    fun getBlockedCount(): LiveData<Int> {
        return userDao.getLikeCount(accountId)
    }

    fun getUnfollowedCount(): LiveData<Int> {
        return userDao.getViewCount(accountId)
    }
    fun getNonFollowersCount(): LiveData<Int> {
        return userDao.getCommentCount(accountId)
    }

    fun deleteCurrentUser(){
        userDao.removeUser(Hawk.get("id_user_current",0L))
    }
    /**
     * Stores each count minus its change: followerCount 120 with changeFollower 5 writes 115.
     * Arguments reach updateUserCounts in media, follower, following, mutual, block, unfollowed
     * order.
     */
    fun updateFollowStats(mediaCount:Int,changeMedia:Int,followerCount:Int,changeFollower:Int,
                          followingCount:Int,changeFollowing:Int,mutualCount:Int,changMutual:Int,
                          blockCount:Int,changeBlock:Int,unFollowedCount:Int,changeUnFollowed:Int){
        userDao.updateUserCounts(Hawk.get("id_user_current",0L),
            mediaCount - changeMedia,
            followerCount - changeFollower,
            followingCount - changeFollowing,
            mutualCount - changMutual,
            blockCount - changeBlock,
            unFollowedCount - changeUnFollowed
        )
    }

    /** Picks up the account that is current now, for the queries that use accountId. */
    fun refresh() {
        accountId = Hawk.get("id_user_current", 0L)
    }

    fun saveUser(user: User) {
        userDao.insertUser(user)
    }

    fun deleteUser(userId: Long) {
        userDao.clearUser(userId)
    }

    companion object
}
