/*
 * Switches the app to one account and reports when it is ready. login closes both Room databases,
 * stores the user's username and id in Hawk, and reopens both databases for that username. Then
 * clearAccountCache clears the comment cache and posts true to loggedIn. The other two methods are
 * view helpers: one starts the web login screen and one loads an image with Glide.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.bumptech.glide.Glide
import com.privoto.analytics.database.DynamicsRoomDB
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.User
import com.privoto.analytics.view.activity.LoginWithWebViewActivity
import com.orhanobut.hawk.Hawk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class AccountViewModel(application: Application) : AndroidViewModel(application) {

    companion object {}

    private val repository = UserRepository(application)
    /**
     * Once this is set, login returns at once, and nothing in this class sets it back to false.
     */
    private var loginInProgress = false

    private val loggedInData = MutableLiveData<Boolean>()

    val loggedIn: LiveData<Boolean> by lazy { loggedInData }

    /**
     * This is lazy, so repository.getUser() is first called when the UI reads user.
     */
    val user: LiveData<User> by lazy { repository.getUser() }

    fun login(user: User) {
        if (loginInProgress) return
        loginInProgress = true

        viewModelScope.launch(Dispatchers.IO) {
            // Each block is joined before the next starts. So the current username and id are
            // stored before the per-user open() calls run.
            launch(Dispatchers.IO) {
                UserDataRoomDB.destroyInstance()
                DynamicsRoomDB.destroyInstance()

                Hawk.put("username_user_current", user.username)
                Hawk.put("id_user_current", user.id)
            }.join()

            launch(Dispatchers.IO) {
                UserDataRoomDB.open(getApplication(), user.username)
                DynamicsRoomDB.open(getApplication(), user.username)
            }.join()

            // clearAccountCache starts its own coroutine, so this one ends without waiting for the
            // cache clear.
            clearAccountCache()
        }
    }

    private fun clearAccountCache() {
        viewModelScope.launch(Dispatchers.IO) {
            val jobs = launch(Dispatchers.IO) {
                CommentRepository(getApplication()).clearCache()
            }
            // This waits for clearCache, so loggedIn turns true only after the cache is cleared;
            // postValue is used because this runs on an IO thread.
            joinAll(jobs)

            loggedInData.postValue(true)
        }

    }

    /**
     * view.context must be an Activity or the cast throws. It starts the web login with request
     * code 99 and the add_account_click extra, then finishes the current activity.
     */
    fun openLoginWebView(view: View, addAccountClick: Boolean) {
        (view.context as Activity).startActivityForResult(
                Intent(view.context, LoginWithWebViewActivity::class.java)
                        .putExtra("add_account_click", addAccountClick)
                , 99
        )
        (view.context as Activity).finish()
    }


    fun loadImage(view: ImageView, resId: Int) {
        Glide.with(view.context).load(resId).into(view)
    }

}
