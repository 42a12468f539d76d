/*
 * Turns preset names and their icon resources into list rows. getView inflates a new item_preset
 * row on every call and never reuses convertView, which is why the ViewHolder lint warning is
 * suppressed. Each row takes its title and icon from the same position. The row count comes only
 * from the names, so imageId needs at least that many entries.
 */
package com.dorsalin.volumebooster.equalizer

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.dorsalin.volumebooster.R

class PresetAdapter(var context: Context, private val result: ArrayList<String>, private val imageId: IntArray) :
        BaseAdapter() {

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.item_preset, parent, false)
        rowView.findViewById<TextView>(R.id.preset_title).text = result[position]
        rowView.findViewById<ImageView>(R.id.preset_icon).setImageResource(imageId[position])
        return rowView
    }

    /**
     * Returns the position itself, not the preset name.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return result.size
    }

}
