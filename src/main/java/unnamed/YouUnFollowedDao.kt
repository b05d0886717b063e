package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.YouUnFollowed

interface YouUnFollowedDao {

    fun getUnfollowedSource(): DataSource.Factory<Int, YouUnFollowed>

    fun searchUnfollowed(query: String?): DataSource.Factory<Int, YouUnFollowed>

    /**
     * This is a single-item insert only. The lost and gain DAOs also offer list inserts.
     */
    fun insertUnfollowed(follower: YouUnFollowed)

    fun countById(id: Long): Int

    fun setFollowerFlag(id: Long, flag: Boolean)

    /**
     * This sets removed and flag together in one call.
     */
    fun setFollowerFlags(id: Long, removed: Boolean, flag: Boolean)

    fun getUnfollowedCount(): LiveData<Int>

    fun deleteById(id: Long)

    fun setFollowerState(id: Long, isNew: Boolean)

    fun deleteAll()
}
