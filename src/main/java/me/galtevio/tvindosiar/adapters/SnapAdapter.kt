/*
 * Shows each VideoSnap as a titled row that holds a nested three-column grid of its videos.
 * Tapping a row's title opens ListVideoActivity and passes that row's position as the index extra.
 */
package me.galtevio.tvindosiar.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import me.galtevio.tvindosiar.ListVideoActivity
import me.galtevio.tvindosiar.R

class SnapAdapter(val list: ArrayList<VideoSnap>) : RecyclerView.Adapter<SnapAdapter.SnapHolder>() {
    override fun onCreateViewHolder(p: ViewGroup, vt: Int): SnapHolder {
        val view = LayoutInflater.from(p.context).inflate(R.layout.adapter_snap, p, false)
        return SnapHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(hold: SnapHolder, pos: Int) {
        // Each bind installs a fresh grid manager and a new inner adapter, so a recycled row never
        // keeps the previous snap's videos.
        hold
                .rec
                .layoutManager = GridLayoutManager(hold.rec.context, 3, LinearLayoutManager.VERTICAL, false)
        val adp = list[pos].adapter()
        hold.rec.adapter = adp
        hold.title.text = list[pos].title
        // The listener captures pos at bind time and is replaced on every rebind.
        hold.title.setOnClickListener { click(it.context, pos) }
    }

    fun click(c: Context, pos: Int) {
        val i = Intent(c, ListVideoActivity::class.java)
        i.putExtra("index", pos)
        c.startActivity(i)
    }

    class SnapHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.snap_title)
        val rec: RecyclerView = v.findViewById(R.id.snap_rec)
    }

}
