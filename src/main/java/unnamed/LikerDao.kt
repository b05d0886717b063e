package unnamed

import androidx.lifecycle.LiveData
import androidx.paging.DataSource

import com.privoto.analytics.model.Liker

interface LikerDao {

    /**
     * This delivers the whole list at once through LiveData. getLikerSource pages Liker rows
     * instead.
     */
    fun getLikers(): LiveData<List<Liker>>

    fun insertLikers(likers: List<Liker>)

    fun searchLikers(query: String?): DataSource.Factory<Int, Liker>

    fun getLikersByOwner(id: Long): LiveData<List<Liker>>

    fun searchLikersByOwner(id: Long, query: String?): DataSource.Factory<Int, Liker>

    fun getLikersInRange(from: Long, to: Long): LiveData<List<Liker>>

    /**
     * This range search requires a non-null query, while the plain and owner searches accept null.
     */
    fun searchLikersInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, Liker>


    fun getLikerSource(): DataSource.Factory<Int, Liker>

    fun searchLikerSource(query: String?): DataSource.Factory<Int, Liker>

    fun getLikerSourceByOwner(id: Long): DataSource.Factory<Int, Liker>

    fun searchLikerSourceByOwner(id: Long, query: String?): DataSource.Factory<Int, Liker>

    fun getLikerSourceInRange(from: Long, to: Long): DataSource.Factory<Int, Liker>

    fun searchLikerSourceInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, Liker>


    /**
     * This follow-liker group mirrors the source group: plain, by owner and in range, each with a
     * search form.
     */
    fun getFollowLikers(): DataSource.Factory<Int, Liker>

    fun searchFollowLikers(query: String?): DataSource.Factory<Int, Liker>

    fun getFollowLikersByOwner(id: Long): DataSource.Factory<Int, Liker>

    fun searchFollowLikersByOwner(id: Long, query: String?): DataSource.Factory<Int, Liker>

    fun getFollowLikersInRange(from: Long, to: Long): DataSource.Factory<Int, Liker>

    fun searchFollowLikersInRange(
        from: Long,
        to: Long,
        query: String
    ): DataSource.Factory<Int, Liker>


    /**
     * The recent group has plain, owner and range forms but no search forms.
     */
    fun getRecentLikers(): DataSource.Factory<Int, Liker>

    fun getRecentLikersByOwner(id: Long): DataSource.Factory<Int, Liker>

    fun getRecentLikersInRange(from: Long, to: Long): DataSource.Factory<Int, Liker>

    fun deleteAll()

    /**
     * This takes an id and returns a plain Int rather than LiveData.
     */
    fun countLikers(id: Long): Int
}
