/*
 * Holds the current user from UserRepository and a state LiveData that updateState fills with an
 * ActionResult pairing a DisplayUtils flag with a message id.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.privoto.analytics.model.User

class UserStateViewModel(application: Application) : AndroidViewModel(application) {
    private var userRepository: UserRepository = UserRepository(application)

    val user: LiveData<User> = userRepository.getUser()

    private val stateLiveData = MutableLiveData<ActionResult>()
    private val stateLazy = lazy { stateLiveData }
    val state: LiveData<ActionResult> by stateLazy

    fun updateState(message: Int) {
        val isOnline = DisplayUtils.isEnabled(getApplication<Application>())
        // Setting value directly requires calling updateState on the main thread; the flag is
        // re-read on every call.
        stateLiveData.value = ActionResult(isOnline, message)
    }
}
