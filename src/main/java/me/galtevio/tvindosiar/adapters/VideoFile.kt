/*
 * Holds one video's details and, for YouTube links, overwrites image with that video's hqdefault
 * thumbnail.
 */
package me.galtevio.tvindosiar.adapters

import android.net.Uri

class VideoFile(
        var title: String,
        var video: String,
        var image: String,
        var time: String,
        var description: String
) {
    init {
        // Derive a YouTube thumbnail from the video link
        if (video.startsWith("https://youtu.be/"))
            image = video.replace("youtu.be", "i.ytimg.com/vi") + "/hqdefault.jpg"
        if (video.contains("youtube.com/watch")) {
            try {
                val url = Uri.parse(video)
                // For .../watch?v=abc&t=5, the id read from the v parameter is abc.
                val id = url.getQueryParameter("v")
                image = "https://i.ytimg.com/vi/$id/hqdefault.jpg"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
