package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.FollowerPending

interface FollowerPendingDao {

    fun getAllPending(): DataSource.Factory<Int, FollowerPending>

    fun searchPending(query: String): DataSource.Factory<Int,FollowerPending>

    fun insertPending(follower: List<FollowerPending>)

    fun countById(id:Long): Int

    /**
     * Unlike countById, which returns a plain Int, this count is observed through LiveData.
     */
    fun countPending(): LiveData<Int>

    fun deleteById(id: Long)

    fun deleteAll()

}
