/*
 * Lists a snap's videos with title, time and thumbnail, and sends each tap either to an external
 * viewer or to PlayerActivity. The snap flag only picks which row layout is inflated. The player
 * receives snapIndex and the row position, which together locate the video.
 */
package me.galtevio.tvindosiar.adapters

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import me.galtevio.tvindosiar.PlayerActivity
import me.galtevio.tvindosiar.R

class VideoAdapter(var list: ArrayList<VideoFile>,
                   var snapIndex: Int,
                   var snap: Boolean
) : RecyclerView.Adapter<VideoAdapter.VideoHolder>() {

    override fun onCreateViewHolder(p: ViewGroup, vt: Int): VideoHolder {
        // When snap is true the row uses adapter_video; when it is false, as VideoSnap.adapter
        // passes, it uses adapter_video2.
        var card = R.layout.adapter_video
        if (!snap)
            card = R.layout.adapter_video2
        val v = LayoutInflater.from(p.context).inflate(card, p, false)
        return VideoHolder(v)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: VideoHolder, pos: Int) {
        val video = list[pos]
        holder.title.text = video.title
        holder.time.text = video.time
        holder.frame.setOnClickListener {
            // Shortened links are opened externally, everything else in the player
            if (video.video.contains("goo.gl") || video.video.contains("bit.ly")) {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(video.video))
                it.context.startActivity(i)
            } else {
                // The player gets two indices: snapIndex for the group and pos for the video
                // within it.
                val i = Intent(it.context, PlayerActivity::class.java)
                i.putExtra("index", snapIndex)
                i.putExtra("video", pos)
                it.context.startActivity(i)
            }
        }
        // Blank or whitespace-only image paths are never handed to Picasso; their row is cleared
        // instead.
        if (video.image.trim().isNotEmpty())
            Picasso.get().load(video.image).into(holder.image)
        else {
            // Cancelling first stops a load still pending for this recycled view's previous item
            // from landing here after the view was cleared.
            Picasso.get().cancelRequest(holder.image)
            holder.image.setImageDrawable(null)
        }
    }

    class VideoHolder(v: View) : RecyclerView.ViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.video_image)
        val title: TextView = v.findViewById(R.id.video_title)
        val time: TextView = v.findViewById(R.id.video_time)
        val frame: View = v.findViewById(R.id.video_frame)
    }
}
