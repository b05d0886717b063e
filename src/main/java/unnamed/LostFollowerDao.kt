package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.LostFollower

interface LostFollowerDao {

    fun getAllLostFollowers(): DataSource.Factory<Int, LostFollower>

    fun insertLostFollowers(lostFollowers: List<LostFollower>)

    fun insertLostFollower(follower: LostFollower)

    fun searchLostFollowers(q: String?): DataSource.Factory<Int, LostFollower>

    /**
     * LostFollowerRepository.removeIfExists deletes the row only when this count is non-zero.
     */
    fun countById(id: Long): Int

    fun setFollowerFlag(id: Long, flag: Boolean)

    /**
     * This sets removed and flag together in one call, where setFollowerFlag sets only the flag.
     */
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    fun getLostFollowerCount(): LiveData<Int>

    fun deleteById(id: Long)

    fun setFollowerState(id: Long, isNew: Boolean)

    fun deleteAll()
}
