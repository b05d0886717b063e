package unnamed

import com.privoto.analytics.model.Liked

interface LikedDao {

    /**
     * LikedRepository.insertLiked passes its list straight through to this.
     */
    fun insertLiked(liked: List<Liked>)

    fun deleteAll()

    /**
     * This returns the count for one id directly rather than through LiveData.
     */
    fun countById(id: Long): Int
}
