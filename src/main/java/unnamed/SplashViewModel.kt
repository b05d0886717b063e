/*
 * Drives a splash or account screen by posting fixed string events to one LiveData after wiping or
 * removing stored user data. clearAllData empties three Room databases and resets state, blocking
 * the caller until done. logout runs without blocking, removes the user row keyed by
 * LoginActivity.timestamp and, on request, also clears the stored username and two databases.
 * addAccount and goToLogin only post their events.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.database.UserRoomDB
import com.privoto.analytics.view.activity.LoginActivity
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SplashViewModel(application: Application) : AndroidViewModel(application) {
    private val messageLiveData = MutableLiveData<String>()
    private val messageLazy = lazy { messageLiveData }
    /**
     * The lazy returns the same MutableLiveData, exposed read-only so only this class can post to
     * it.
     */
    val message: LiveData<String> by messageLazy

    /**
     * runBlocking waits for the single IO job, so the success message below is posted only after
     * all tables are cleared.
     */
    fun clearAllData() = runBlocking {
        joinAll(
            viewModelScope.launch(Dispatchers.IO) {
                LoginActivity.timestamp = 0
                UserRoomDB.getInstance(getApplication()).clearAllTables()
                DynamicsRoomDB.getInstance(getApplication()).clearAllTables()
                UserDataRoomDB.getInstance(getApplication()).clearAllTables()
                DisplayUtils.reset(getApplication<Application>())
            }
        )
        // postValue allows posting from the blocked calling thread and delivers on the main
        // thread.
        messageLiveData.postValue("clear_data_success")
    }

    fun logout(clearSession: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            joinAll(
                launch(Dispatchers.IO) {
                    val db = UserRoomDB.getInstance(getApplication())
                    // Read before the reset below, otherwise removeUser would receive 0.
                    val timestamp = LoginActivity.timestamp
                    db.userDao().removeUser(timestamp)
                    LoginActivity.timestamp = 0

                    // With clearSession false only the current user row is removed and other data
                    // stays.
                    if (clearSession) {
                        LoginActivity.timestamp = 0
                        Hawk.put("username_user_current", "")
                        UserDataRoomDB.clearDatabase()
                        DynamicsRoomDB.clearDatabase()
                    }
                }
            )

            // Posted after the inner join, so observers see it only once removal has finished.
            messageLiveData.postValue("go_to_login_with_logout_success")
        }
    }

    fun addAccount() {
        messageLiveData.postValue("add_account")
    }

    fun goToLogin() {
        messageLiveData.postValue("GO_TO_LOGIN")
    }

    companion object
}
