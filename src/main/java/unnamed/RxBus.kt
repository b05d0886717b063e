package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/** The app's one event bus: row actions, their outcomes, post events and plain string messages. */
object RxBus {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun get(): Subject<Any> = bus

    fun observe(): Observable<Any> = bus
}
