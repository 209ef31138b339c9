/*
 * Renders shipment batches in a RecyclerView, one single_package card for each BatchModel, with
 * the package's tracking code, route, dates, receiver, weight, a status line and a coloured strip.
 * onBindViewHolder reads both the batch status and the nested package status to choose that text
 * and colour. Tracking codes go to onShareTrackingCode, and the tapped row's position and batch go
 * to onMoreOptions. The list lives in batchesList and is replaced as a whole through updateList,
 * and stable ids come from each package's uuid.
 */
package com.norrilor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norrilor.AppUtils
import com.norrilor.R
import com.norrilor.enums.PackageStatusEnum
import com.norrilor.models.BatchModel

class PackagesAdapter(
  var context: Context,
  var batchesList: ArrayList<BatchModel>,
  val onShareTrackingCode: (String) -> Unit,
  private var onMoreOptions: ((Int, BatchModel) -> Unit)?,
  private var shouldShowMoreOptions: Boolean = true,
) : RecyclerView.Adapter<PackagesAdapter.PackageViewHolder>() {

  init {
    setHasStableIds(true)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
    val view = LayoutInflater.from(context).inflate(R.layout.single_package, parent, false)
    return PackageViewHolder(view)
  }

  override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
    // The last card gets the larger space_10 bottom margin and every other card gets space_1. Both
    // branches set the margin because a recycled holder may still carry the other value.
    val marginParams = holder.packageCard?.layoutParams as ViewGroup.MarginLayoutParams
    if (position == batchesList.size - 1) {
      marginParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.space_10)
    } else {
      marginParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.space_1)
    }
    val myPackage = batchesList[position].packageDetails
    // An arrived batch whose package is delivered shows colorSuccess, and any other arrived batch
    // shows colorArrived. Every other batch status shows colorDispatched.
    if (batchesList[position].status == PackageStatusEnum.ARRIVED.status) {
      if (myPackage.status == PackageStatusEnum.DELIVERED.status) {
        holder.colorStatus?.setBackgroundColor(
          ContextCompat.getColor(context, R.color.colorSuccess)
        )
      } else {
        holder.colorStatus?.setBackgroundColor(
          ContextCompat.getColor(context, R.color.colorArrived)
        )
      }
    } else {
      holder.colorStatus?.setBackgroundColor(
        ContextCompat.getColor(context, R.color.colorDispatched)
      )
    }
    holder.header?.text = context.getString(R.string.number_tag, myPackage.trackingCode)
    holder.origin?.text = batchesList[position].origin
    holder.dispatchDate?.text = AppUtils.formatServerDate(batchesList[position].dispatchDate)
    holder.destination?.text = batchesList[position].destination
    holder.arrivalDate?.text = AppUtils.formatServerDate(batchesList[position].arrivalDate)
    holder.trackingNumber?.text = myPackage.trackingCode
    holder.receiverName?.text =
      context.getString(R.string.receiver_label, myPackage.receiverDetails?.name)
    holder.packageWeight?.text =
      context.getString(R.string.weight_label, myPackage.weight.toString())
    // Both optional lines are hidden first because holders are recycled. Only the DELAYED branch
    // and the delivered case of ARRIVED below make them visible again.
    holder.confirmStatus?.visibility = View.GONE
    holder.delayReason?.visibility = View.GONE
    when (batchesList[position].status) {
      PackageStatusEnum.AWAITING_DISPATCH.status -> {
        holder.packageStatus?.text = context.getString(R.string.awaiting_dispatch)
      }
      PackageStatusEnum.DISPATCHED.status -> {
        holder.packageStatus?.text =
          context.getString(R.string.dispatched_in, batchesList[position].origin)
      }
      PackageStatusEnum.TRANSIT.status -> {
        holder.packageStatus?.text = context.getString(R.string.on_transit)
      }
      PackageStatusEnum.DELAYED.status -> {
        holder.packageStatus?.text = context.getString(R.string.delayed)
        holder.delayReason?.text = batchesList[position].delayReason
        holder.delayReason?.visibility = View.VISIBLE
      }
      // An arrived batch first reads as arrived in its destination. If its package is also
      // delivered, that text is replaced by the delivered-to line and the confirmer's name is
      // shown.
      PackageStatusEnum.ARRIVED.status -> {
        holder.packageStatus?.text =
          context.getString(R.string.arrived_in, batchesList[position].destination)
        if (myPackage.status == PackageStatusEnum.DELIVERED.status) {
          holder.packageStatus?.text =
            context.getString(R.string.delivered_to, myPackage.receiverDetails?.name)
          holder.confirmStatus?.text =
            context.getString(R.string.confirmed_by, myPackage.confirmerDetails?.fullName)
          holder.confirmStatus?.visibility = View.VISIBLE
        }
      }
      else -> {
        // Any batch status not matched above falls back to the dispatched text.
        holder.packageStatus?.text =
          context.getString(R.string.dispatched_in, batchesList[position].origin)
      }
    }
    holder.shareCode?.setOnClickListener {
      myPackage.trackingCode?.let { onShareTrackingCode(it) }
    }
    holder.moreBtn?.setOnClickListener {
      // The position passed out is read from the holder when the click happens, while the batch
      // comes from the position captured at bind time.
      onMoreOptions?.let { it(holder.adapterPosition, batchesList[position]) }
    }
    // The button is only ever hidden here, so when the flag is true its visibility comes from the
    // layout.
    if (!shouldShowMoreOptions) {
      holder.moreBtn?.visibility = View.INVISIBLE
    }
  }

  override fun getItemCount(): Int {
    return batchesList.size
  }

  override fun getItemId(position: Int): Long {
    // Packages with a null uuid all share item id 0. Otherwise the id is the uuid's hash, widened
    // to Long.
    return batchesList[position].packageDetails.uuid?.hashCode()?.toLong() ?: 0
  }

  /**
   * Stores the given list reference itself and rebinds every row.
   */
  fun updateList(newBatches: ArrayList<BatchModel>) {
    batchesList = newBatches
    notifyDataSetChanged()
  }

  /**
   * Each view is looked up once per holder and may be null if the layout lacks that id, so binding
   * reaches them through safe calls.
   */
  class PackageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var packageCard: CardView? = itemView.findViewById(R.id.packageCard)
    var colorStatus: ConstraintLayout? = itemView.findViewById(R.id.colorStatus)
    var header: TextView? = itemView.findViewById(R.id.cardHeaderTV)
    var origin: TextView? = itemView.findViewById(R.id.originTV)
    var dispatchDate: TextView? = itemView.findViewById(R.id.dispatchDateTV)
    var destination: TextView? = itemView.findViewById(R.id.destinationTV)
    var arrivalDate: TextView? = itemView.findViewById(R.id.arrivalDateTV)
    var trackingNumber: TextView? = itemView.findViewById(R.id.trackingNumberTV)
    var packageStatus: TextView? = itemView.findViewById(R.id.packageStatusTV)
    var delayReason: TextView? = itemView.findViewById(R.id.delayReasonTV)
    var confirmStatus: TextView? = itemView.findViewById(R.id.confirmStatusTV)
    var receiverName: TextView? = itemView.findViewById(R.id.receiverNameTV)
    var packageWeight: TextView? = itemView.findViewById(R.id.weightTV)
    var shareCode: LinearLayout? = itemView.findViewById(R.id.shareCodeBtn)
    var moreBtn: LinearLayout? = itemView.findViewById(R.id.moreBtn)
  }
}
