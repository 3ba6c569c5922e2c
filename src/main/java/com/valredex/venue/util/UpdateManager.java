/*
 * showNoticeDialog is the entry point. Confirming it calls showDownloadDialog, whose download
 * callbacks first update and then close the progress dialog. The flow ends in installApk on
 * success or in a toast on failure. The dialog and the progress bar are fields so those callbacks
 * can reach them.
 */
package com.valredex.venue.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.entity.UpdateApp;
import com.valredex.venue.manager.ProtocolManager;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Offers a newer version: downloads its APK into external storage with a progress bar, then opens
 * the installer on it.
 */
public class UpdateManager {
	private Activity mContext;
	private UpdateApp appInfo;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	public UpdateManager(Activity context, UpdateApp appInfo) {
		this.mContext = context;
		this.appInfo = appInfo;
	}

	public void showNoticeDialog() {
		// The new version number from appInfo is put into the prompt, and declining only closes
		// it.
		new AlertDialog.Builder(mContext)
				.setMessage(mContext.getString(R.string.string45, appInfo.LastestVersion))
				.setPositiveButton(R.string.string46, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.string47, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.string48).setView(v)
				.setCancelable(false).create();
		mDownloadDialog.show();
		// The file is named after the URL's last path segment: a URL path ending in app.apk saves
		// app.apk in the storage root.
		File apk = new File(Environment.getExternalStorageDirectory(),
				Uri.parse(appInfo.DownloadUrl).getLastPathSegment());
		ProtocolManager.getInstance(mContext).loadFile(appInfo.DownloadUrl, apk.getPath(), false,
				new AjaxCallBack<File>() {
					@Override
					public void onLoading(long count, long current) {
						// Shown as a percentage: 2,500,000 of 10,000,000 bytes gives 25. An
						// unknown total of 0 or less leaves the bar as it is and avoids division
						// by zero.
						if (count > 0) {
							mProgress.setProgress((int) (current * 100 / count));
						}
					}

					@Override
					public void onSuccess(File file) {
						mDownloadDialog.dismiss();
						installApk(file);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						mDownloadDialog.dismiss();
						Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
