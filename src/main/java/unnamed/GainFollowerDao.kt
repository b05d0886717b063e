package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.GainFollower

interface GainFollowerDao {

    fun getAllGainFollowers(): DataSource.Factory<Int, GainFollower>

    fun insertGainFollower(follower: GainFollower)

    fun insertGainFollowers(follower: List<GainFollower>)

    fun searchGainFollowers(q: String?): DataSource.Factory<Int, GainFollower>

    /**
     * GainFollowerRepository.removeIfExists deletes the row only when this count is non-zero.
     */
    fun countById(id: Long): Int

    fun setFollowerFlag(id: Long, flag: Boolean)

    /**
     * This sets removed and flag together in one call, where setFollowerFlag sets only the flag.
     */
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    fun getGainFollowerCount(): LiveData<Int>

    fun deleteById(id: Long)

    fun setFollowerState(id: Long, isNew: Boolean)

    fun deleteAll()
}
