/*
 * Contract for enabling, disabling or toggling every item or a single id.
 */
package unnamed

interface ToggleStore {
    fun enableAll()

    fun enable(id: Long, fromStore: Boolean)

    fun disableAll()

    fun disable(id: Long, fromStore: Boolean)

    fun toggleAll()

    fun toggle(id: Long, fromStore: Boolean)
}
