package unnamed

import androidx.paging.DataSource

import com.privoto.analytics.model.UserTag

interface UserTagDao {
    /**
     * The factory, the item type and the insert list are all nullable here.
     */
    val userTags: DataSource.Factory<Int, UserTag?>?

    fun insertUserTags(userTags: List<UserTag?>?)

    fun searchUserTags(query: String?): DataSource.Factory<Int, UserTag?>?

    fun getUserTagsByOwner(id: Long): DataSource.Factory<Int, UserTag?>?

    fun searchUserTagsByOwner(id: Long, query: String?): DataSource.Factory<Int, UserTag?>?

    fun getUserTagsInRange(from: Long, to: Long): DataSource.Factory<Int, UserTag?>?

    fun searchUserTagsInRange(from: Long, to: Long, query: String?): DataSource.Factory<Int, UserTag?>?

    fun deleteAll()

    /**
     * This returns a plain Int snapshot for one id.
     */
    fun countUserTags(id: Long): Int
}
