/*
 * Contract for enabling, disabling or toggling every entry or one id.
 */
package unnamed

interface FlagStore  {
    fun enableAll()

    fun enable(id: Long, fromStore: Boolean)

    fun disableAll()

    fun disable(id: Long, fromStore: Boolean)

    fun toggleAll()

    fun toggle(id: Long, fromStore: Boolean)
}
