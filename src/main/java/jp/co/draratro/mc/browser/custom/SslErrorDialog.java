/*
 * Shows a centred dialog that cannot be cancelled, explaining an SSL error for a host, and reports
 * the user's decision through a Callback. The constructor only stores the host, error text and
 * callback. onCreate builds the view from them. onClick passes the proceed choice and the checkbox
 * state to the callback, then closes the dialog.
 */
package jp.co.draratro.mc.browser.custom;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.co.draratro.mc.browser.R;

/**
 * 自定义https错误提示对话框
 */
public class SslErrorDialog extends AlertDialog implements View.OnClickListener{

    private String mWebHost;
    private String mError;
    private Callback mCallback;
    private TextView mTvSslDetail;
    private CheckBox mCbSslRemember;

    /**
     * The callback must be non-null, because onClick calls it for both buttons without a check.
     */
    public SslErrorDialog(Context context,String webHost,String error,Callback callback) {
        super(context);
        this.mWebHost = webHost;
        this.mError = error;
        this.mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ssl_error);

        mTvSslDetail = findViewById(R.id.tv_ssl_error);
        // The format string receives the host as its first argument and the error text as its
        // second.
        String sslDetail = getContext().getString(R.string.ssl_warning_detail, mWebHost, mError);
        mTvSslDetail.setText(sslDetail);

        mCbSslRemember = findViewById(R.id.cb_ssl_remember);

        findViewById(R.id.btn_ssl_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ssl_confirm).setOnClickListener(this);

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);

        getWindow().setDimAmount(0.1f);

        // The back key and taps outside cannot close the dialog, so the user leaves it through the
        // two buttons, and each of them reports to the callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ssl_confirm) {
            // Confirm means proceed is true; the remember flag is read from the checkbox at click
            // time in both branches.
            mCallback.onConfirm(true, mCbSslRemember.isChecked());
        } else if (v.getId() == R.id.btn_ssl_cancel) {
            mCallback.onConfirm(false, mCbSslRemember.isChecked());
        }
        // Runs after either branch, so one click both reports and closes.
        dismiss();
    }

    public interface Callback {
        void onConfirm(boolean proceed, boolean isRemember);
    }
}
