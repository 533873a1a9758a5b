/*
 * Groups titled videos; adapter() lists them and passes id as the snap index.
 */
package me.galtevio.tvindosiar.adapters

class VideoSnap(val id: Int, val title: String, val image: String, val video: ArrayList<VideoFile>) {
    fun adapter(): VideoAdapter {
        return VideoAdapter(video, id, false)
    }
}
