/*
 * Loads and stores the current account for the screens. A cookie is decoded into a user key and
 * handed to the session loader, whose status and user LiveData are exposed here. A given user is
 * first written to Hawk and then saved through the user repository, with "insert_success" posted
 * only after both steps. The loader shares this view model's CompositeDisposable, which onCleared
 * empties.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privoto.analytics.model.User
import com.orhanobut.hawk.Hawk
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AccountViewModel2(application: Application) : AndroidViewModel(application) {
    private val disposables: CompositeDisposable = CompositeDisposable()
    private val userRepository: UserRepository = UserRepository(application)
    private val sessionRepository: UserInfoLoader = UserInfoLoader(
        ApiClient.create(),
        disposables
    )

    private val insertResult: MutableLiveData<String> = MutableLiveData<String>()
    val loginStatus: LiveData<String>
        get() = sessionRepository.status

    fun loadUserFromCookie(cookie: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // An empty cookie does nothing, so loginStatus keeps its last value.
            if (cookie.isNotEmpty()) {
                val userPk = CookieDecoder.decode(cookie)
                sessionRepository.loadUser(userPk.toLong())
            }
        }
    }

    fun insertUser(user: User) {
        viewModelScope.launch {
            var job = launch(Dispatchers.Main) {
                Hawk.put("id_user_current", user.id)
                Hawk.put("username_user_current", user.username)
            }
            // Joining makes the Hawk keys exist before saveUser runs.
            job.join()

            job = launch(Dispatchers.Main) {
                userRepository.saveUser(user)
            }
            job.join()

            // postValue lets the result be set from any thread; it comes only after both jobs have
            // finished.
            insertResult.postValue("insert_success")
        }
    }

    val insertStatus: LiveData<String>
        get() = insertResult

    private val userLiveData: LiveData<User> by lazy {
        userRepository.getUser()
    }
    /**
     * Read lazily on the first getUserInfo call, so the loader's LiveData is fetched once and
     * reused.
     */
    private val sessionUserLiveData: LiveData<User> by lazy {
        sessionRepository.user
    }

    fun getUserInfo(): LiveData<User> {
        return sessionUserLiveData
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the subscriptions that the session loader added to the shared container.
        disposables.clear()
    }
}
