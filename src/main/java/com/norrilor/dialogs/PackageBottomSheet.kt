package com.norrilor.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norrilor.R

/**
 * onStopTracking runs only from the stop-tracking button. Closing by back press, outside tap or
 * the close button does not call it. A sheet that the fragment manager recreates, after a rotation
 * say, has no callback, so there that button only closes it.
 */
class PackageBottomSheet(private val onStopTracking: () -> Unit = {}): BottomSheetDialogFragment(), View.OnClickListener {
    private var closeDialogBtn: LinearLayout? = null
    private var stopTrackingPackageBtn: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // Back press and outside taps may dismiss the sheet.
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_package_bottom_sheet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.stopTrackingPackageBtn = view.findViewById(R.id.stopTrackingBtn)
        this.closeDialogBtn = view.findViewById(R.id.closeDialog)

        this.stopTrackingPackageBtn?.setOnClickListener(this)
        this.closeDialogBtn?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.closeDialog -> {
                this.dismiss()
            }
            R.id.stopTrackingBtn -> {
                // The sheet is dismissed before the callback, so the callback runs with the sheet
                // already closing.
                this.dismiss()
                onStopTracking()
            }
        }
    }
}
