/*
 * Keeps one JSON string in private shared preferences and rebuilds it into VideoSnap groups. save
 * stores the raw text under a single key, and getVideoSnaps reads that same key, so save must run
 * first for any data to appear. Each array entry becomes a snap whose id is its array position,
 * filled with VideoFile entries built from its nested video array.
 */
package me.galtevio.tvindosiar.adapters

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import org.json.JSONArray
import org.json.JSONException

class ParseJSON(val c: Context) {
    var sp: SharedPreferences = c.getSharedPreferences("tubandroid", Context.MODE_PRIVATE)

    /**
     * apply writes asynchronously and replaces any text saved earlier.
     */
    fun save(str: String) {
        val e = sp.edit()
        e.putString("data", str)
        e.apply()
    }

    fun getVideoSnaps(): ArrayList<VideoSnap> {
        val src = sp.getString("data", "")
        val data: ArrayList<VideoSnap> = arrayListOf()

        // If the stored text is not a valid array or an entry lacks a field, the error is logged
        // and the snaps finished before it are returned.
        try {
            val jsa = JSONArray(src)
            for (i in 0 until jsa.length()) {
                val jso = jsa.getJSONObject(i)
                val title = jso.getString("title")
                val image = jso.getString("image")
                val snap = VideoSnap(i, title, image, arrayListOf())
                val video = jso.getJSONArray("video")
                for (j in 0 until video.length()) {
                    val vid = video.getJSONObject(j)
                    // Fall back to the snap's image when the video has none
                    val img = if (vid.getString("image") == "") jso.getString("image") else vid.getString("image")
                    // VideoFile's init may still replace img with a YouTube thumbnail taken from
                    // the link.
                    val vfile = VideoFile(
                            vid.getString("title"),
                            vid.getString("video"),
                            img,
                            vid.getString("time"),
                            vid.getString("time")
                    )
                    snap.video.add(vfile)
                }
                data.add(snap)
            }
        } catch (e: JSONException) {
            Log.e("json-parse", e.message)
        }
        return data
    }

}
