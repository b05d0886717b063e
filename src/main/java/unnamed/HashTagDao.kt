package unnamed

import androidx.paging.DataSource

import com.privoto.analytics.model.HashTag

interface HashTagDao {

    fun getHashTags(): DataSource.Factory<Int, HashTag>

    fun insertHashTags(hashTags: List<HashTag>)

    fun searchHashTags(query: String?): DataSource.Factory<Int, HashTag>

    /**
     * Each get form in this DAO has a search twin that takes the same arguments plus a query.
     */
    fun getHashTagsByOwner(id: Long): DataSource.Factory<Int, HashTag>

    /**
     * The query is nullable here. The range and recent search forms require a non-null query.
     */
    fun searchHashTagsByOwner(id: Long, query: String?): DataSource.Factory<Int, HashTag>

    fun getHashTagsInRange(from: Long, to: Long): DataSource.Factory<Int, HashTag>

    fun searchHashTagsInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, HashTag>

    fun getRecentHashTags(): DataSource.Factory<Int, HashTag>

    fun searchRecentHashTags(query: String): DataSource.Factory<Int, HashTag>

    fun getRecentHashTagsByOwner(id: Long): DataSource.Factory<Int, HashTag>

    fun searchRecentHashTagsByOwner(id: Long, query: String): DataSource.Factory<Int, HashTag>

    fun getRecentHashTagsInRange(from: Long, to: Long): DataSource.Factory<Int, HashTag>

    fun searchRecentHashTagsInRange(
        from: Long,
        to: Long,
        query: String
    ): DataSource.Factory<Int, HashTag>

    /**
     * These counts return a plain Int snapshot rather than LiveData, so they are read once and not
     * observed.
     */
    fun countHashTags(): Int

    fun countHashTagsByOwner(id: Long): Int

    fun countHashTagsInRange(from: Long, to: Long): Int

    fun deleteHashTags()
}
