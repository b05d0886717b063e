package unnamed

import com.privoto.analytics.model.Image

interface ImageDao {

    /**
     * ImageRepository.insertImages passes its whole list straight through to this.
     */
    fun insertImages(images: List<Image>)

    /**
     * ImageRepository.clearImages calls this. There is no per-id delete.
     */
    fun deleteAll()

}
