/*
 * Callbacks for the OK and Cancel buttons of Utils.displayDialog.
 */
package com.tordevik.ringtone.utils

interface DialogImpl {
    fun onClickOk()
    fun onClickCancel()
}
