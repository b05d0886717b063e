/*
 * Exposes the account's total post likes and total post comments as LiveData, by asking the media
 * DAO's range queries for counts over the widest possible range.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import com.privoto.analytics.database.UserDataRoomDB

/** Totals over every stored post of the account. */
class CountRepository(application: Application) {
    private val dao = UserDataRoomDB.getInstance(application).mediaDao()

    /**
     * The full Long range turns the range query into a total over all stored posts.
     */
    fun getPostLikesCount(): LiveData<Int> = dao.getLikeCountInRange(Long.MIN_VALUE, Long.MAX_VALUE)

    fun getPostCommentsCount(): LiveData<Int> = dao.getCommentCountInRange(Long.MIN_VALUE, Long.MAX_VALUE)
}
