package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.privoto.analytics.database.DynamicsRoomDB
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The followers who left and are still marked new (not seen yet), counted by refresh. */
class UnfollowRepository(application: Application, private val disposables: CompositeDisposable) {
    private val dao = DynamicsRoomDB.getInstance(application).lostFollowerDao()
    private val count = MutableLiveData<Int>()

    val unreadCount: LiveData<Int>
        get() = count

    /** Counts on an io thread; the databases open are the signed-in account's (userId). */
    fun refresh(userId: Long) {
        disposables.add(Completable.fromAction { count.postValue(dao.countNew()) }
            .subscribeOn(Schedulers.io()).subscribe())
    }
}
