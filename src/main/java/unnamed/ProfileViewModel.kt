/*
 * Holds a profile screen's state: images and videos from AnalyticsRepository, the user from
 * UserRepository, and a connectivity status. Each repository LiveData is fetched lazily on its
 * first getter call. refreshMedia starts image and video loads in parallel on the IO dispatcher,
 * and updateConnectivity pairs the current network state with a tab position.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privoto.analytics.model.Image
import com.privoto.analytics.model.User
import com.privoto.analytics.model.Video
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both repositories are assigned in init, which runs before any lazy source below is first
     * read.
     */
    private var mediaRepository : AnalyticsRepository
    private var userRepository : UserRepository
    private val statusData = MutableLiveData<ActionResult>()

    init {
        mediaRepository = AnalyticsRepository(application)
        userRepository = UserRepository(application)
    }

    private val statusSource: LiveData<ActionResult> by lazy {
        statusData
    }
    private val imagesSource: LiveData<List<Image>> by lazy {
        mediaRepository.getImages()
    }
    private val videosSource: LiveData<List<Video>> by lazy {
        mediaRepository.getVideos()
    }

    private val userSource: LiveData<User> by lazy {
        userRepository.getUser()
    }

    fun getStatus(): LiveData<ActionResult> {
        return statusSource
    }

    fun getImages(): LiveData<List<Image>> {
        return imagesSource
    }

    fun getVideos(): LiveData<List<Video>> {
        return videosSource
    }

    fun getUser(): LiveData<User> {
        return userSource
    }

    fun refreshMedia(id: String) {
        // Both loads run in a coroutine; the caller does not wait for them
        viewModelScope.launch {
            // The two loads run concurrently. joinAll only holds the outer coroutine until both
            // finish, and clearing the view model cancels them through viewModelScope.
            val job1 = viewModelScope.launch(Dispatchers.IO) { mediaRepository.loadImages( id) }
            val job2 = viewModelScope.launch(Dispatchers.IO) { mediaRepository.loadVideos(id) }

            joinAll(job1, job2)
        }
    }

    fun updateConnectivity(tabPosition : Int) {
        val connectionIsActive = DisplayUtils.isNetworkConnected(getApplication())
        // setValue must run on the main thread. For example, being offline on tab 2 posts
        // ActionResult(false, 2).
        statusData.setValue(ActionResult(connectionIsActive, tabPosition))
    }
}
