/*
 * Shows an alert with a given title and message in a given activity, with one close button. The
 * dialog is built by showtownFirstset rather than by the fragment's own dialog methods.
 */
package jp.co.selratia.kawasakigarbageapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * DialogFragmentを継承しているDialogのための専用クラス
 *
 */
public class DlgFragment extends DialogFragment {

	private AlertDialog mAlertD = null;
	
	public static DlgFragment newInstance()  {
		DlgFragment dlg = new DlgFragment();
        Bundle args = new Bundle();
        dlg.setArguments(args);
        return dlg;
	}

	public void showtownFirstset(final String Title, final String Msg,Activity act){
		// mAlertD is never reset, so each instance shows its dialog at most once, and later calls
		// do nothing.
		if(mAlertD == null){

			AlertDialog.Builder mAlert = new AlertDialog.Builder(act)
					.setTitle(Title)
					.setMessage(Msg)
					.setCancelable(true)
					.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			mAlert.create();
			mAlertD = mAlert.show();
		}

	}	
}
