package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Image
import com.privoto.analytics.model.Video

/** The stored images and videos of one post (a carousel's children, a video post's video). */
class AnalyticsRepository(application: Application) {

    private val dao = UserDataRoomDB.getInstance(application).mediaDao()
    private val images = MutableLiveData<List<Image>>()
    private val videos = MutableLiveData<List<Video>>()

    fun getImages(): LiveData<List<Image>> = images

    fun getVideos(): LiveData<List<Video>> = videos

    /** Runs the query on the caller's thread; the list arrives on the main thread. */
    fun loadImages(id: String) = images.postValue(dao.searchImages(id))

    fun loadVideos(id: String) = videos.postValue(dao.searchVideos(id))
}
