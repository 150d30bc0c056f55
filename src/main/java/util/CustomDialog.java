/*
 * Builds the app's alert dialogs from a shared pattern of title, app icon and buttons. Each dialog
 * is returned unshown, so the caller decides when to display it. The two storage dialogs turn
 * sizes into MB or GB values for their format strings. The others only pair string resources with
 * the caller's listeners.
 */
package util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import application.TelnoliaApplication;

import telnolia.application.lib.R;

public class CustomDialog {
	// 다운... Mobile 그리고 PC
	public static AlertDialog DownBox(Context context, DialogInterface.OnClickListener dOnClickPositiveListener, 
			DialogInterface.OnClickListener dOnClickNegativeListener) {
		return new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.downbox))
		.setIcon(TelnoliaApplication.getIconResId(context))
		.setPositiveButton(context.getString(R.string.mobiledown), dOnClickPositiveListener)
		.setNegativeButton(context.getString(R.string.pcdown), dOnClickNegativeListener)
		.create();
	}
	
	// 저장 공간 부족 안내 (MB 단위 크기, 1024 이상이면 GB로 표시)
	public static AlertDialog cannotDownMemoryBox(Context context, double cannotdownMemorySize) {
		boolean convert = false;
		// The size arrives in MB already; e.g. 1536 becomes 1.5 with GB, while 900 stays 900 with
		// MB. The number and the unit fill the title string's format arguments.
		if (cannotdownMemorySize >= 1024) {
			convert = true;
			cannotdownMemorySize = cannotdownMemorySize / 1024;
		}
		
		return new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.cannot_download_memory, cannotdownMemorySize, convert ? "GB" : "MB"))
		.setIcon(TelnoliaApplication.getIconResId(context))
		.setPositiveButton(context.getString(R.string.check), null)
		.create();
	}

	public static AlertDialog cannot_alreadyDownloadingBox(Context context) {
		// A null listener on the check button means tapping it only dismisses the dialog.
		return new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.already_downloading))
		.setIcon(TelnoliaApplication.getIconResId(context))
		.setPositiveButton(context.getString(R.string.check), null)
		.create();
	}

	public static AlertDialog DownWhereBox(Context context, double internalMemorySize, double externalMemorySize,
			DialogInterface.OnClickListener dOnClickPositiveListener, 
			DialogInterface.OnClickListener dOnClickNegativeListener) {

		boolean boolInSize = false;
		// The arguments are bytes, so dividing by 1024*1024 gives MB. E.g. 3,221,225,472 bytes is
		// 3072 MB, which reaches 1024 and becomes 3 GB. Each size is converted on its own, so one
		// button can read MB while the other reads GB.
		double inSize = internalMemorySize / (1024*1024);  //Internal memory
		if (inSize >= 1024) {
			boolInSize = true;
			inSize = inSize / 1024;
		}

		boolean boolExSize = false;
		double exSize = externalMemorySize / (1024*1024);  //External memory
		if (exSize >= 1024) {
			boolExSize = true;
			exSize = exSize / 1024;
		}

		return new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.downwhere))
		.setIcon(TelnoliaApplication.getIconResId(context))
		.setNegativeButton(context.getString(R.string.internal, inSize, boolInSize ? "GB" : "MB"), dOnClickNegativeListener)
		.setPositiveButton(context.getString(R.string.external, exSize, boolExSize ? "GB" : "MB"), dOnClickPositiveListener)
		.create();
	}

	public static AlertDialog AlreadyFileBox(Context context, DialogInterface.OnClickListener positiveListener, 
			DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.already))
		.setIcon(TelnoliaApplication.getIconResId(context))
		.setPositiveButton(context.getString(R.string.ok), positiveListener)
		.setNegativeButton(context.getString(R.string.cancel), negativeListener)
		.create();
	}

	public static AlertDialog AppUpdateBox(Context context, DialogInterface.OnClickListener positiveListener, 
			DialogInterface.OnClickListener negativeListener, boolean cancelButton) 
	{
		AlertDialog.Builder myDialogBuilder = new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.update_title))
		.setIcon(TelnoliaApplication.getIconResId(context))
		.setPositiveButton(context.getString(R.string.update_ok), positiveListener);

		// Without the cancel flag the negative button uses the update_later label, and with it the
		// update_no label. The same listener is attached either way.
		if ( ! cancelButton ) {
			myDialogBuilder.setNegativeButton(context.getString(R.string.update_later), negativeListener);
		} else {
			myDialogBuilder.setNegativeButton(context.getString(R.string.update_no), negativeListener);
		}

		return myDialogBuilder.create();
	}
	
}
