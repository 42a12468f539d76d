/*
 * Shows the songs the media store lists and returns the tapped one to the caller. Songs load only
 * once READ_EXTERNAL_STORAGE is held, either straight from onCreate or from the permission
 * callback. loadMusic fills musicList and then puts it behind a MusicAdapter, and the click
 * listener reads that same list by row position, so row i is always musicList[i]. If the
 * permission is refused nothing loads, and backing out leaves the activity's default cancelled
 * result.
 */
package com.dorsalin.volumebooster.equalizer.music

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.widget.AdapterView
import android.widget.ListView

import com.dorsalin.volumebooster.R

/**
 * Lists the device's songs; a tap hands the chosen one back as extra "music".
 */
class MusicActivity : AppCompatActivity() {
    private val musicList = ArrayList<MusicAdapter.MusicObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.list_music)
        findViewById<ListView>(R.id.list_music).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putExtra("music", musicList[position]))
            finish()
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadMusic()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMusic()
        }
    }

    private fun loadMusic() {
        // Column 0 is the title and column 1 the file path, matching the projection order; rows
        // flagged as not music are left out, and the rest come sorted by title.
        val cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA),
                MediaStore.Audio.Media.IS_MUSIC + " != ?", arrayOf("0"),
                MediaStore.Audio.Media.TITLE)
        // A null cursor leaves musicList empty, and the list still gets an adapter, with no rows.
        cursor?.use {
            while (it.moveToNext()) {
                musicList.add(MusicAdapter.MusicObject(it.getString(0), it.getString(1)))
            }
        }
        findViewById<ListView>(R.id.list_music).adapter = MusicAdapter(this, musicList)
    }
}
