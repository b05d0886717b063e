package unnamed

import androidx.paging.DataSource

import com.privoto.analytics.model.Viewer

interface ViewerDao {

    fun getViewers(): DataSource.Factory<Int, Viewer>

    fun insertViewers(viewers: List<Viewer>)

    /**
     * The query is non-null here, unlike several other search methods.
     */
    fun searchViewers(query: String): DataSource.Factory<Int, Viewer>

    fun deleteAll()
}
