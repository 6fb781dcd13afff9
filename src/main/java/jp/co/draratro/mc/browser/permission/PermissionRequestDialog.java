/*
 * Wraps a non-cancelable Material alert dialog that asks the user about one
 * PermissionRequestHandler's request, using the handler's request string as its message. The deny
 * and grant buttons only report false or true to the OnGrantListener, which is left to act on the
 * handler. The isShowing variants let callers tell whether this dialog, or this dialog for a given
 * request, is still on screen.
 */
package jp.co.draratro.mc.browser.permission;

import android.content.Context;
import android.webkit.PermissionRequest;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import jp.co.draratro.mc.browser.R;

public class PermissionRequestDialog {

    private PermissionRequestHandler handler;
    private PermissionRequestDialog.OnGrantListener listener;
    private AlertDialog mDialog;

    public PermissionRequestDialog(Context context, PermissionRequestHandler handler, OnGrantListener listener) {
        this.handler = handler;
        this.listener = listener;
        mDialog = new MaterialAlertDialogBuilder(context)
                .setMessage(handler.makeRequestString())
                .setCancelable(false)
                .setBackground(context.getDrawable(R.drawable.drawable_toolbox_dialog))
                .setNegativeButton(context.getText(R.string.deny),
                    (dialogInterface, i) -> listener.onGrant(false))
                .setPositiveButton(context.getText(R.string.grant),
                    (dialogInterface, i) -> listener.onGrant(true)).create();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public boolean isShowing(PermissionRequest request) {
        return mDialog.isShowing() && this.handler.getPermissionRequest().equals(request);
    }

    public boolean isShowingGeoRequest() {
        // Answers from the handler alone and does not check whether the dialog is visible.
        return handler.isGeo();
    }

    public interface OnGrantListener{
        void onGrant(boolean grant);
    }
}
