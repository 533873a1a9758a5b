/*
 * Shows a paged list of video snaps read from a JSON URL, inside an activity with a navigation
 * drawer. onCreate wires up the toolbar, the drawer, the RecyclerView, a banner ad, paging on
 * scroll and pull-to-refresh. initMenu builds drawer items whose "type" extra chooses an action,
 * and it starts the first fetch. getJson downloads the feed off the UI thread and passes the text
 * to initData, which resets the paging state and shows the first page through loadMore. Pressing
 * back while the drawer is closed opens a rating dialog with ads instead of leaving directly.
 */
package me.galtevio.tvindosiar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdSize

import java.net.URL

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.experimental.async

import me.galtevio.tvindosiar.adapters.ParseJSON
import me.galtevio.tvindosiar.adapters.SnapAdapter
import me.galtevio.tvindosiar.adapters.VideoSnap

class MainActivity : AppCompatActivity(),NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate by casting application, so the cast throws if the application object is not
     * a TvApps.
     */
    lateinit var app : TvApps

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        app = application as TvApps

        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        /**
         * init all activity view
         */
        snapAdapter = SnapAdapter(shownSnap)
        main_rec.layoutManager = LinearLayoutManager(this)
        main_rec.setHasFixedSize(true)
        main_rec.adapter   = snapAdapter
        // The adapter must already be attached here, because initMenu calls getJson, which calls
        // main_rec.adapter.notifyDataSetChanged.
        initMenu()

        // load banner ads
        app.ads.banner(banner)

        main_rec.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm = recyclerView.layoutManager as LinearLayoutManager
                // Loads the next page once the last visible row is within two of the end. For
                // example, with 6 items, reaching position 4 triggers it.
                if (lm.findLastVisibleItemPosition() >= lm.itemCount - 2) {
                    loadMore()
                }
            }
        })

        // Pull-to-refresh always reloads the default Config.URLJSON feed, even if a drawer item
        // had loaded another URL.
        refresh.setOnRefreshListener {
            getJson()
            app.ads.show()
        }
    }

    /**
     * init navigation menu
     */
    private fun initMenu() {
        val menu = nav_view.menu
        menu.clear()

        val menuHome = menu.add("Home").setIcon(R.drawable.ic_arrow_forward)
        // The "type" extra is what onNavigationItemSelected reads to decide the action.
        menuHome.intent = Intent().putExtra("type","home")
        getJson()

        val menuRate = menu.add("Rate App").setIcon(R.drawable.ic_rate_review)
        menuRate.intent = Intent().putExtra("type","rate")

        val menuShare = menu.add("Share App").setIcon(R.drawable.ic_share)
        menuShare.intent = Intent().putExtra("type","share")

        val menuPrivacy = menu.add("Privacy Policy").setIcon(R.drawable.ic_info)
        menuPrivacy.intent = Intent().putExtra("type","privacy")

    }

    private fun getJson(urlfile: String = Config.URLJSON){
        refresh.isRefreshing = true
        // Empties the visible list at once, so old rows vanish while the new feed loads.
        shownSnap.clear()
        main_rec.adapter.notifyDataSetChanged()
        // The network read runs in a coroutine. Views are only touched inside runOnUiThread,
        // because they must be changed on the UI thread.
        async {
            try {
                val url = URL(urlfile)
                val json = url.readBytes().toString(Charsets.UTF_8)
                runOnUiThread {
                    initData(json)
                    refresh.isRefreshing = false
                }
            } catch (e: Exception) {
                // On any failure, only the spinner stops and the list stays empty.
                Log.d("anime-json","failed")
                runOnUiThread { refresh.isRefreshing = false }
            }
        }
    }

    private lateinit var snapAdapter : SnapAdapter
    private val listSnap = ArrayList<VideoSnap>()
    private val shownSnap = ArrayList<VideoSnap>()
    fun initData(d : String) {
        // Clearing both lists and zeroing lastTotal lets a new feed start paging from its first
        // item.
        listSnap.clear()
        shownSnap.clear()
        lastTotal = 0
        val json = ParseJSON(this)
        // The raw text is passed to ParseJSON through save before getVideoSnaps is read.
        json.save(d)
        // The full parsed list stays in listSnap; only pages of it move into shownSnap, the list
        // handed to SnapAdapter.
        listSnap += json.getVideoSnaps()
        loadMore()
    }

    private var lastTotal = 0
    fun loadMore() {
        // The range is inclusive, so each call copies up to 6 items. With 8 items, the first call
        // adds 0–5 and sets lastTotal to 6. The second adds 6–7, then breaks at 8 and sets
        // lastTotal to 12. The third call returns here.
        if (lastTotal >= listSnap.size) return
        for (i in lastTotal .. lastTotal + 5) {
            if(i >= listSnap.size) break
            shownSnap += listSnap[i]
        }
        lastTotal += 6
        main_rec.adapter.notifyDataSetChanged()
    }
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) drawer_layout.closeDrawer(GravityCompat.START)
        else popupExit()
    }
    /**
     * A "menu" item loads from its own "url" extra and uses the item title as the screen title.
     * The drawer always closes, and returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val intent = item.intent
        val type   = intent.getStringExtra("type")
        val url    = intent.getStringExtra("url")
        if (type == "rate") goPlaystore()
        if (type == "share") shareApp()
        if (type == "home") getJson()
        if (type == "privacy") goPrivacy()
        if (type == "menu") {
            getJson(url)
            this.title = item.title
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    private fun popupExit() {
        // This empty layout becomes the dialog's view and is filled with a medium-rectangle banner
        // after the dialog is shown.
        val layout = RelativeLayout(this)
        layout.gravity = Gravity.CENTER
        val dialog = AlertDialog.Builder(this)
        dialog.setMessage("Like This App?")
        dialog.setView(layout)

        // "Yes" opens the store page without finishing the activity. Only "No" closes it.
        dialog.setPositiveButton("Yes") { _, _ -> goPlaystore() }
        dialog.setNegativeButton("No") { _, _ -> finish() }

        dialog.show()
        app.ads.banner(layout, AdSize.MEDIUM_RECTANGLE)
        app.ads.show()
    }

    private fun goPlaystore() {
        // The store link is built from this app's own packageName.
        startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        )
    }

    private fun goPrivacy() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(Config.URLPRIVACY)
            )
        )
    }
    private fun shareApp() {
        // Shares a plain-text message that contains the same store link, through a system chooser.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, "\n" + "Let me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=$packageName" + " \n\n")
        }
        startActivity(Intent.createChooser(sendIntent, "Share App"))
    }
}
