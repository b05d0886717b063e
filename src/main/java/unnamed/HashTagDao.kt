/*
 * Room queries that fold HashTag rows into one row per tag name with its use count, sorted
 * most-used first (DESC) or least-used first (ASC). Each order comes in three scopes: all rows,
 * media taken in the 86400 up to an :id timestamp, and a half-open [from, to) window. Each scope
 * also has a twin narrowed by a LIKE filter on the name. The scoped forms join HashTag.idMedia to
 * Media.id, so tags whose media row is missing drop out. The plain Int counts and the delete run
 * on the caller's thread.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import androidx.paging.DataSource

import com.privoto.analytics.model.HashTag

@Dao
interface HashTagDao {

    /**
     * GROUP BY name folds rows: three rows named "sun" become one with count 3. uid, idMedia and
     * myId are bare columns, so SQLite takes them from one row of the group without saying which.
     */
    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h GROUP BY h.name ORDER BY COUNT(*) DESC")
    fun getHashTags(): DataSource.Factory<Int, HashTag>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHashTags(hashTags: List<HashTag>)

    /**
     * The filter applies before grouping, so count covers only matching rows; a null query matches
     * none.
     */
    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h WHERE h.name LIKE '%' || :query || '%' GROUP BY h.name ORDER BY COUNT(*) DESC")
    fun searchHashTags(query: String?): DataSource.Factory<Int, HashTag>

    /**
     * The window is inclusive at both ends: with id = 1,000,000 it keeps takenAt from 913,600
     * through 1,000,000.
     */
    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id GROUP BY h.name ORDER BY COUNT(*) DESC")
    fun getHashTagsByOwner(id: Long): DataSource.Factory<Int, HashTag>

    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id AND h.name LIKE '%' || :query || '%' GROUP BY h.name ORDER BY COUNT(*) DESC")
    fun searchHashTagsByOwner(id: Long, query: String?): DataSource.Factory<Int, HashTag>

    /**
     * Half-open: from = 100 and to = 200 keep takenAt 100 through 199, so adjacent ranges that
     * share a bound never count a post twice.
     */
    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY h.name ORDER BY COUNT(*) DESC")
    fun getHashTagsInRange(from: Long, to: Long): DataSource.Factory<Int, HashTag>

    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND h.name LIKE '%' || :query || '%' GROUP BY h.name ORDER BY COUNT(*) DESC")
    fun searchHashTagsInRange(from: Long, to: Long, query: String): DataSource.Factory<Int, HashTag>

    /**
     * Same grouping as getHashTags with ascending count, so single-use tags come first; ties have
     * no defined order.
     */
    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h GROUP BY h.name ORDER BY COUNT(*) ASC")
    fun getRecentHashTags(): DataSource.Factory<Int, HashTag>

    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h WHERE h.name LIKE '%' || :query || '%' GROUP BY h.name ORDER BY COUNT(*) ASC")
    fun searchRecentHashTags(query: String): DataSource.Factory<Int, HashTag>

    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id GROUP BY h.name ORDER BY COUNT(*) ASC")
    fun getRecentHashTagsByOwner(id: Long): DataSource.Factory<Int, HashTag>

    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id AND h.name LIKE '%' || :query || '%' GROUP BY h.name ORDER BY COUNT(*) ASC")
    fun searchRecentHashTagsByOwner(id: Long, query: String): DataSource.Factory<Int, HashTag>

    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to GROUP BY h.name ORDER BY COUNT(*) ASC")
    fun getRecentHashTagsInRange(from: Long, to: Long): DataSource.Factory<Int, HashTag>

    @Query("SELECT h.uid, h.name, h.idMedia, h.myId, COUNT(*) AS count FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to AND h.name LIKE '%' || :query || '%' GROUP BY h.name ORDER BY COUNT(*) ASC")
    fun searchRecentHashTagsInRange(
        from: Long,
        to: Long,
        query: String
    ): DataSource.Factory<Int, HashTag>

    /**
     * Counts HashTag rows, not distinct names: three "sun" rows count as 3.
     */
    @Query("SELECT COUNT(*) FROM HashTag")
    fun countHashTags(): Int

    /**
     * Counts tag rows joined to Media in the inclusive window, so tag rows without a matching
     * Media row are left out.
     */
    @Query("SELECT COUNT(*) FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :id - 86400 AND m.takenAt <= :id")
    fun countHashTagsByOwner(id: Long): Int

    /**
     * Same join over the half-open [from, to) window.
     */
    @Query("SELECT COUNT(*) FROM HashTag h JOIN Media m ON h.idMedia = m.id WHERE m.takenAt >= :from AND m.takenAt < :to")
    fun countHashTagsInRange(from: Long, to: Long): Int

    @Query("DELETE FROM HashTag")
    fun deleteHashTags()
}
