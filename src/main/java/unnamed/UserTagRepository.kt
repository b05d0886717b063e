/*
 * Forwards bulk inserts and delete-all of UserTag rows to the user-tag DAO from the shared
 * UserDataRoomDB instance.
 */
package unnamed

import android.app.Application
import com.privoto.analytics.database.UserDataRoomDB
import com.privoto.analytics.model.UserTag

class UserTagRepository(application: Application) {

    private val dao: UserTagDao = UserDataRoomDB.getInstance(application).userTagDao()

    fun insertUserTags(list: List<UserTag>) {
        dao.insertUserTags(list)
    }

    fun clear() {
        dao.deleteAll()
    }
}
