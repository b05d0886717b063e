package unnamed

import com.privoto.analytics.model.Video

interface VideoDao {
    /**
     * This takes a whole list. There is no single-item insert here.
     */
    fun insertVideos(videos: List<Video>)

    fun deleteAll()
}
