package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Follower
import com.privoto.analytics.model.Following

interface FollowingDao {

    /**
     * This pages Follower rows, not Following rows, even though it is declared on the following
     * DAO.
     */
    fun getFollowerSource(): DataSource.Factory<Int, Follower>

    fun searchFollowers(query: String): DataSource.Factory<Int, Follower>

    fun deleteById(id: Long)

    fun insertFollowing(following: Following)

    fun insertFollowings(following: List<Following>)


    fun searchFollowings(query: String): DataSource.Factory<Int, Following>

    fun getAllFollowingsNow(): List<Following>

    fun getAllFollowings(): DataSource.Factory<Int, Following>

    fun searchByUsername(query: String): DataSource.Factory<Int, Following>

    fun getFollowingUsernames(): LiveData<List<String>>

    fun getUsernames(): LiveData<List<String>>

    /**
     * This is a search that returns Follower rows. FollowingRepository.followerPages uses it when
     * the query is not blank.
     */
    fun searchFollowersByName(query: String): DataSource.Factory<Int,Follower>

    fun getAllFollowingsSorted(): DataSource.Factory<Int, Following>

    fun searchFollowingsSorted(query: String): DataSource.Factory<Int, Following>

    fun getFollowingCount(): LiveData<Int>

    fun getFollowingsByName(): DataSource.Factory<Int, Following>

    fun getCountLatest(): LiveData<Int>

    fun getCountWeek(): LiveData<Int>

    fun getCountMonth(): LiveData<Int>

    fun getAllFollowerUsernames(): LiveData<List<String>>

    /**
     * FollowingRepository.followerPages pages this when the search query is null, empty or "%%".
     */
    fun getFollowerHistory(): DataSource.Factory<Int, Follower>

    fun getCountTotal(): LiveData<Int>

    /**
     * FollowingRepository.refresh calls this. The only other removal on this DAO is deleteById.
     */
    fun clearAll()

}
