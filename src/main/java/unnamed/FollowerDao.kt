package unnamed

import androidx.paging.DataSource

import com.privoto.analytics.model.Follower

/**
 * Only existsById is called in the shown code. FollowerRepository treats any non-zero result as
 * presence.
 */
interface FollowerDao {
    fun getAllFollowers(): DataSource.Factory<Int, Follower>

    fun searchFollowers(q: String?): DataSource.Factory<Int, Follower>

    fun countById(id: Long): Int

    fun insert(follower: Follower)

    fun insertFollowers(follower: List<Follower>)


    fun setFollowerFlag(id: Long, flag: Boolean)

    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    fun deleteAll()

    /**
     * Any non-zero result means the id is stored. FollowerRepository.refreshFollowingState
     * compares this result with 0.
     */
    fun existsById(id: Long): Int

    fun setFollowerState(id: Long, isNew: Boolean)


    fun deleteById(id: Long)
}
