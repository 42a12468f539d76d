/*
 * Backs MusicActivity's list with the shared song list. Each row shows only a song's title, item
 * ids are plain positions, and getItem hands back the MusicObject itself, which is Serializable so
 * it can travel as an Intent extra.
 */
package com.dorsalin.volumebooster.equalizer.music

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dorsalin.volumebooster.R
import java.io.Serializable

class MusicAdapter(var context: Context, private val result: ArrayList<MusicObject>) : BaseAdapter() {

    /**
     * A song as MusicActivity hands it back: its title and the path of its file.
     */
    class MusicObject(val titleMusic: String, val mediaData: String) : Serializable

    /**
     * A new row is inflated on every call and convertView is never reused, which is what the
     * suppressed ViewHolder lint warning is about.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.item_music, parent, false)
        rowView.findViewById<TextView>(R.id.music_title).text = result[position].titleMusic
        return rowView
    }

    override fun getItem(position: Int): Any {
        return result[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return result.size
    }
}
