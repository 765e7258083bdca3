/*
 * Builds and shows AlertDialogs from the stored context: a two-button question, a one-button
 * notice, or a custom view. Each create method makes a new builder and dialog and overwrites both
 * fields, so dissmiss reaches only the most recent dialog. isActive and dissmiss check whether
 * dialog was ever assigned, not whether it is still showing.
 */
package com.fentevik.caller.common.View

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

class CustomDialog(context: Context) {

    lateinit var builder : AlertDialog.Builder
    lateinit var dialog : AlertDialog
    var mContext: Context = context

    public fun createQuestion(title: String, msg: String,
                              positiveBtnText : String,
                              negativeBtnText : String,
                              positiveListener : DialogInterface.OnClickListener,
                              negativeListener : DialogInterface.OnClickListener
    ) {
        builder = AlertDialog.Builder(mContext)
        // Not cancelable, so the back key and touches outside the dialog do not close it; the user
        // must press a button.
        builder.setCancelable(false)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton(positiveBtnText, positiveListener)
        builder.setNegativeButton(negativeBtnText, negativeListener)

        dialog = builder.create()
        dialog.show()
    }

    public fun createNeutral(title: String, msg: String,
                              neutralBtnText : String,
                              neutralListener : DialogInterface.OnClickListener,
                              cancelable : Boolean
    ) {
        builder = AlertDialog.Builder(mContext)
        builder.setCancelable(cancelable)
        builder.setTitle(title)
        builder.setMessage(msg)
        // The single button sits in the positive slot.
        builder.setPositiveButton(neutralBtnText, neutralListener)


        dialog = builder.create()
        dialog.show()
    }

    public fun createDialogView( view: View) {
        builder = AlertDialog.Builder(mContext)
        builder.setCancelable(false)
        builder.setView(view)

        dialog = builder.create()
        dialog.show()
    }

    fun isActive(): Boolean {
        // Returns true once any create method has run, even after that dialog has been dismissed.
        return this::dialog.isInitialized
    }

    fun dissmiss() {
        if (this::dialog.isInitialized)
            dialog.dismiss()
    }

}
