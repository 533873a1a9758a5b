/*
 * Plays one video picked from the list parsed by ParseJSON, shows ads around playback and lets the
 * user report a broken stream. onCreate reads the snap and video indices from the intent and
 * resolves the VideoFile. It then hands the URL straight to playVideo, or first sends YouTube
 * links through youtubeVideo, which looks up a playable stream in a background coroutine and calls
 * playVideo back on the UI thread. The player's 404 state and the report dialog both pass the
 * current video's title and URL to SnjaTrack, so video must be set before either can fire.
 */
package me.galtevio.tvindosiar

import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import cn.jzvd.Jzvd

import com.google.android.gms.ads.AdSize
import com.squareup.picasso.Picasso

import kotlinx.coroutines.experimental.async

import me.galtevio.tvindosiar.adapters.ParseJSON
import me.galtevio.tvindosiar.adapters.VideoFile
import me.galtevio.tvindosiar.adapters.VideoSnap
import me.galtevio.tvindosiar.help.SnjaTrack

import java.net.URL

class PlayerActivity: AppCompatActivity() {
    lateinit var data: VideoSnap
    var videoindex: Int = 0
    lateinit var video: VideoFile
    lateinit var app: TvApps

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        app = application as TvApps
        app.ads.show()

        val snapIndex = intent.getIntExtra("index", 0)
        videoindex = intent.getIntExtra("video", 0)

        // Both indices default to 0 when the extra is missing, and an index past the end of either
        // list throws here.
        data = ParseJSON(this).getVideoSnaps()[snapIndex]
        video = data.video[videoindex]

        // The substring test matches both youtube.com and youtu.be links; anything else is treated
        // as a direct stream URL.
        if (video.video.contains("youtu")) youtubeVideo(video.video) else playVideo(video.video)

        app.ads.banner(findViewById(R.id.banner), AdSize.MEDIUM_RECTANGLE)

        findViewById<SuperVideoPlayer>(R.id.videoplayer).customState = object : SuperVideoPlayer.CustomState{
            override fun onCustomState(state: Int?) {
                if (state == null) return
                when(state){
                    404 -> SnjaTrack(this@PlayerActivity, "#ERROR\n${video.title}\n${video.video}")
                }
            }
        }
        findViewById<Button>(R.id.refresh).setOnClickListener {
            findViewById<SuperVideoPlayer>(R.id.videoplayer).startVideo()
            app.ads.show()
        }
        findViewById<Button>(R.id.player_fullscreen).setOnClickListener {
            findViewById<SuperVideoPlayer>(R.id.videoplayer).startWindowFullscreen()
            app.ads.show()
        }
        findViewById<Button>(R.id.report).setOnClickListener {
            sendReport()
        }
    }

    override fun onBackPressed() {
        // backPress returns true when the player itself handled the press, such as leaving
        // fullscreen, so the activity stays open and no ad is shown.
        if (Jzvd.backPress()){
            return
        }
        super.onBackPressed()
        app.ads.show()
    }

    override fun onPause() {
        // Stops and releases every player before the activity leaves the foreground.
        Jzvd.releaseAllVideos()
        super.onPause()
    }

    fun playVideo(url: String) {
        val vplay = findViewById<SuperVideoPlayer>(R.id.videoplayer)

        vplay.visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.preload).visibility = View.GONE

        // The thumbnail is loaded only when the image field holds non-blank text.
        if (!video.image.trim().isEmpty()) {
            Picasso.get().load(video.image).into(vplay.thumbImageView)
        }

        vplay.setUp(url, video.title, Jzvd.SCREEN_WINDOW_NORMAL)
        vplay.startVideo()
    }

    fun sendReport(){
        val rlayout = LayoutInflater.from(this).inflate(R.layout.report_dialog, null)
        val rname = rlayout.findViewById<TextInputEditText>(R.id.report_name)
        val rmsg = rlayout.findViewById<TextInputEditText>(R.id.report_msg)
        AlertDialog.Builder(this).setView(rlayout)
                .setPositiveButton("Kirim") { dialogInterface, _ ->
                    if (rmsg.text.isEmpty()) return@setPositiveButton

                    val report = "#report\n${video.title}\n${video.video}\n\n${rname.text}:\n${rmsg.text}"
                    SnjaTrack(this, report)
                    dialogInterface.dismiss()
                }
                .setNegativeButton("Batal") { dialogInterface, _ -> dialogInterface.dismiss()}
                .create().show()
    }

    private fun youtubeVideo(url: String){
        // For a watch?v=abc link the v parameter gives abc; a youtu.be/abc link has no v, so
        // stripping the prefix leaves abc.
        val infoUrl = "https://www.youtube.com/get_video_info?video_id=" +
                (Uri.parse(url).getQueryParameter("v") ?:
                url.replace("https://youtu.be/", ""))
        // The network read runs in a coroutine off the main thread, and playVideo touches views,
        // so it is posted back with runOnUiThread.
        async {
            try {
                val info = URL(infoUrl).readBytes().toString(Charsets.UTF_8)
                Log.d("video", info)
                // The response is a query string, so prefixing a dummy host lets Uri read its
                // fields with getQueryParameter; an HLS URL is used when present.
                val yturl = Uri.parse("http://google.com/?" + info)
                val hls = yturl.getQueryParameter("hlsvp")
                var streamUrl = hls
                if (hls == null) {
                    // No HLS stream: take the first entry of the progressive stream map
                    val mp4 = yturl.getQueryParameter("url_encoded_fmt_stream_map")
                    // The map is a comma-separated list whose entries are themselves query
                    // strings, and the url field of the first entry is played.
                    val listmp4 = mp4!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    streamUrl = Uri.parse("http://google.com/?" + listmp4[0]).getQueryParameter("url")
                }

                runOnUiThread {
                    playVideo(streamUrl.toString())
                }
            } catch (e: Exception){
                e.printStackTrace()
                runOnUiThread {
                    playVideo("http://example.com")
                }
            }
        }
    }
}
