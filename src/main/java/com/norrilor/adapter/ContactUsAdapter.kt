/*
 * Shows contact entries in a RecyclerView, inflating one single_address row for each entry and
 * filling in its name, HTML-formatted address and phone. Tapping a row's call button hands that
 * entry's phone to onCallOffice. The list is held in contacts and replaced as a whole by
 * updateLocations, which rebinds every row, and stable ids come from each entry's id.
 */
package com.norrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrilor.R
import com.norrilor.models.ContactUsModel

class ContactUsAdapter(
  val context: Context,
  var contacts: ArrayList<ContactUsModel>,
  val onCallOffice: (String) -> Unit,
) :
  RecyclerView.Adapter<ContactUsAdapter.ContactUsViewHolder>() {

  init {
    setHasStableIds(true)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactUsViewHolder {
    val view =
      LayoutInflater.from(context).inflate(R.layout.single_address, parent, false)
    return ContactUsViewHolder(view)
  }

  override fun onBindViewHolder(holder: ContactUsViewHolder, position: Int) {
    holder.apply {
      name?.text = contacts[position].name
      // The address is parsed as HTML in compact mode so that markup in the string renders as
      // styling, and a null address leaves the field with null text.
      address?.text =
        contacts[position].address?.let {
          HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT)
        }
      phone?.text = contacts[position].phone
      // If the entry has no phone, tapping does nothing.
      callBtn?.apply { setOnClickListener { contacts[position].phone?.let { onCallOffice(it) } } }
    }
  }

  override fun getItemCount(): Int {
    return contacts.size
  }

  override fun getItemId(position: Int): Long {
    // Entries with a null id all share item id 0. Otherwise the id is the hash of id, widened to
    // Long.
    return contacts[position].id?.hashCode()?.toLong() ?: 0
  }

  fun updateLocations(newContacts: ArrayList<ContactUsModel>) {
    contacts = newContacts
    notifyDataSetChanged()
  }

  class ContactUsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var name: TextView? = itemView.findViewById(R.id.nameTV)
    var address: TextView? = itemView.findViewById(R.id.addressTV)
    var phone: TextView? = itemView.findViewById(R.id.phonesTV)
    var callBtn: AppCompatImageView? = itemView.findViewById(R.id.callBtn)
  }
}
