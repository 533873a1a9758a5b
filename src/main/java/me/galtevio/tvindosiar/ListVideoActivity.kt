/*
 * Shows one video group from the parsed JSON as a two-column grid, filled page by page. onCreate
 * picks the group by the "index" extra, binds an adapter to the shared listvideo list and loads
 * the first page. A scroll listener calls loadmore again near the end of the list, and lastTotal
 * records where the next page starts.
 */
package me.galtevio.tvindosiar

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import kotlinx.android.synthetic.main.activity_list_video.*

import me.galtevio.tvindosiar.adapters.ParseJSON
import me.galtevio.tvindosiar.adapters.VideoAdapter
import me.galtevio.tvindosiar.adapters.VideoFile
import me.galtevio.tvindosiar.adapters.VideoSnap

class ListVideoActivity : AppCompatActivity() {

    lateinit var data: VideoSnap
    var listvideo = ArrayList<VideoFile>()
    var lastTotal = 0
    lateinit var adapter: VideoAdapter
    lateinit var app: TvApps

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as TvApps

        app.ads.show()

        setContentView(R.layout.activity_list_video)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val snapIndex = intent.getIntExtra("index",0)
        // The JSON is parsed again here; a missing extra falls back to group 0.
        data = ParseJSON(this).getVideoSnaps()[snapIndex]
        title = data.title
        val lm = GridLayoutManager(this,2)
        // The adapter is handed listvideo itself, so items that loadmore appends show up after
        // notifyDataSetChanged.
        adapter = VideoAdapter(listvideo,snapIndex,false)
        list_rec.layoutManager = lm
        list_rec.adapter = adapter
        list_rec.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 30 items loaded, scrolling so that position 28 or later is visible requests
                // the next page.
                val total = lm.itemCount - 2
                if (lm.findLastVisibleItemPosition() >= total) {
                    loadmore()
                }
            }
        })

        app.ads.banner(banner)
        loadmore()
    }

    // Appends the next page of up to 21 videos to the list
    fun loadmore() {
        // Once every video is loaded, further scroll events do nothing.
        if (lastTotal >= data.video.size) {
            return
        }
        var x = lastTotal
        val step = 20
        // Starting at lastTotal 0, indices 0 to 20 are added and the loop stops when x reaches 20,
        // so the next call starts at 21.
        for (i in x until data.video.size) {
            listvideo.add(data.video[i])
            if (x == lastTotal + step) {
                break
            }
            x++
        }
        lastTotal += (step+1)
        list_rec.adapter.notifyDataSetChanged()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
