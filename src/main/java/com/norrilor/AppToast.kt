/*
 * Shows a long toast from a custom layout, with each space-separated word of the message
 * capitalized.
 */
package com.norrilor

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

object AppToast {
    fun showToast(ctx: Context?, msg: String?){
        val inflater = LayoutInflater.from(ctx)
        val layout = inflater.inflate(R.layout.toast_layout, null)

        // A null message leaves the text null, for example "track my box" becomes "Track My Box".
        layout.findViewById<TextView>(R.id.toast_tv)?.text = msg?.split(" ")?.joinToString(" ") {word -> word.capitalize() }
        val toast = Toast(ctx)
        toast.view = layout
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }
}
