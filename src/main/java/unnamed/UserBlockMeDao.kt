package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.UserBlockMe

interface UserBlockMeDao {
    /**
     * Both the factory and its items are nullable, so callers must handle both null levels.
     */
    val blockers: DataSource.Factory<Int, UserBlockMe?>?

    fun searchBlockers(query: String?): DataSource.Factory<Int, UserBlockMe?>?

    fun insertBlocker(blocker: UserBlockMe?)

    fun deleteById(id: Long)

    fun getBlockerCount(): LiveData<Int>

    fun deleteAll()
}
