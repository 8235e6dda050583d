/*
 * Checks for an app update through UpdateManager and drives the user-facing dialogs from its
 * callbacks. checkUpDate builds the manager with appUpdateCb and calls checkUpdate, and
 * checkUpdateCompleted then either offers the update in a confirm dialog or reports that the app
 * is current. If the user accepts, a 0–100 progress dialog opens and downloadPackage starts;
 * progress callbacks feed that dialog. downloadCompleted then either installs and ends the process
 * or offers a retry. The callbacks share updateMan and updateProgressDialog, so checkUpDate must
 * run before any of them can fire.
 */
package com.campus.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.campus.conmon.PreferencesUtils;
import com.mx.dj.bagui.R;

public class AppUpDate {

    Context mContext;
    /**
     * When false, a "no update" result stays silent; the toast is the only thing this flag
     * controls.
     */
    boolean mIsShow = false;
    private UpdateManager updateMan;
    private ProgressDialog updateProgressDialog;

    public AppUpDate(Context c, boolean isShow) {
        mContext = c;
        mIsShow = isShow;
    }

    /**
     * The callbacks may arrive before the user has accepted, so updateProgressDialog can still be
     * null in any of them.
     */
    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
        @Override
        public void downloadProgressChanged(int progress) {
            // The null and isShowing guard drops progress that comes before the dialog exists or
            // after it has been dismissed.
            if (null != updateProgressDialog && updateProgressDialog.isShowing()) {
                updateProgressDialog.setProgress(progress);
            }
        }

        @Override
        public void downloadCanceled() {
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            if (null != updateProgressDialog && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }
            if (sucess) {
                // System.exit(0) ends the process right after update() returns, so nothing
                // scheduled after this point runs.
                updateMan.update();
                System.exit(0);
            } else {
                // The retry button calls downloadPackage again without rebuilding the dismissed
                // progress dialog, so later progress is dropped by the isShowing guard. The second
                // button has a null listener and only closes the dialog.
                DialogHelper.Confirm(mContext, R.string.dialog_error_title,
                        R.string.dialog_downfailed_msg, R.string.dialog_downfailed_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateMan.downloadPackage();
                            }
                        }, R.string.dialog_downfailed_btnnext, null);
            }
        }

        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            if (hasUpdate) {
                // The description is read from the "upgradedesc" preference.
                String updateMsg = PreferencesUtils.getSharePreStr(mContext, "upgradedesc");
                // fall back to the default message when no description is stored
                if (null == updateMsg || updateMsg.length() <= 0) {
                    updateMsg = mContext.getText(R.string.dialog_update_msg).toString();
                }
                DialogHelper.Confirm(mContext, mContext.getText(
                        R.string.dialog_update_title), updateMsg,
                        mContext.getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new dialog is built on every accept. setMax(100) treats
                                // progress as a percentage, so a callback with 40 shows 40%. With
                                // setCanceledOnTouchOutside(false), a tap outside the dialog does
                                // not close it.
                                updateProgressDialog = new ProgressDialog(mContext);
                                updateProgressDialog.setMessage(mContext.getText(R.string.dialog_downloading_msg));
                                updateProgressDialog.setIndeterminate(false);
                                updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                updateProgressDialog.setMax(100);
                                updateProgressDialog.setProgress(0);
                                updateProgressDialog.setCanceledOnTouchOutside(false);
                                updateProgressDialog.show();
                                updateMan.downloadPackage();
                            }
                        }, mContext.getText(R.string.dialog_update_btnnext), null);
            } else {
                if (mIsShow) {
                    Toast.makeText(mContext, "已经是最新版本！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void checkUpDate() {
        // Each call replaces updateMan with a new manager, and later callbacks act on that newest
        // instance.
        updateMan = new UpdateManager(mContext, appUpdateCb);
        updateMan.checkUpdate();
    }
}
