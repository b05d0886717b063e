/*
 * Relays PostEvent items from the RxBus stream to a LiveData that callers read through getEvents.
 * Construction blocks until the bus subscription is registered, and onCleared drops it.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class EventViewModel : ViewModel() {

    private val disposables: CompositeDisposable = CompositeDisposable()
    private val eventsData = MutableLiveData<PostEvent>()

    private val eventsSource: LiveData<PostEvent> by lazy {
        eventsData
    }

    init {
        // Blocks construction until the subscription is in place
        runBlocking {
            val job = launch(Dispatchers.IO) {
                subscribeEvents()
            }
            job.join()
        }
    }

    fun getEvents(): LiveData<PostEvent> {
        return eventsSource
    }

    private fun subscribeEvents() {
        // Items that are not PostEvent are ignored.
        disposables.add(RxBus.observe().subscribe {
            if (it is PostEvent) {
                // postValue is used because this callback can run off the main thread; if several
                // values are posted before the main thread runs, only the last one is delivered.
                eventsData.postValue(it)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
