/*
 * Answers whether an id is in the Follower table through a LiveData flag, and writes or clears
 * follower rows. refreshFollowingState runs existsById on the io scheduler and posts the result
 * into followingState, which observeFollowingState exposes read-only; the insert and clear calls
 * run on the caller's thread.
 */
package unnamed

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.Follower

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FollowerRepository(application: Application) {
    private val dao: FollowerDao
    /**
     * Holds no value until the first refresh completes, so observers see nothing before then.
     */
    private val followingState: MutableLiveData<Boolean> = MutableLiveData()

    fun observeFollowingState(): LiveData<Boolean> {
        return followingState
    }

    fun refreshFollowingState(id: Long, compositeDisposable: CompositeDisposable) {
        val completable: Completable = Completable.fromAction {
            followingState.postValue(
                dao.existsById(id) != 0
            )
        }
            .subscribeOn(Schedulers.io())
        // Adding the subscription to the caller's CompositeDisposable lets its clear or dispose
        // cancel a lookup that is still pending.
        compositeDisposable.add(completable.subscribe())
    }

    /*
     * Write to DB
     * */
    fun insertFollowers(list: List<Follower>) {
        dao.insertFollowers(list)
    }

    fun clearFollowers() {
        dao.deleteAll()
    }

    init {
        val db: UserDataRoomDB = UserDataRoomDB.Companion.getInstance(application)
        dao = db.mFollowerDao()
    }
}
