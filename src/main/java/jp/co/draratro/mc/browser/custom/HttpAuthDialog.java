/*
 * Dialog that collects a user name and password for an HTTP authentication request and passes them
 * to the WebView's auth handler. setHandle must supply the handler before either button is tapped.
 * The dialog cannot be cancelled, so it only closes through cancel or confirm. Each of those
 * answers the handler once and then dismisses the dialog.
 */
package jp.co.draratro.mc.browser.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.draratro.mc.browser.R;

public class HttpAuthDialog extends Dialog implements View.OnClickListener {

    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private EditText mEtPasswd;
    private EditText mEtUsername;
    private HttpAuthHandler mHandler;

    public HttpAuthDialog(Context context) {
        super(context);
    }

    public void setHandle(HttpAuthHandler handle) {
        this.mHandler = handle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_http_auth);

        mBtnCancel = findViewById(R.id.btn_http_auth_cancel);
        mBtnConfirm = findViewById(R.id.btn_http_auth_confirm);
        mEtPasswd = findViewById(R.id.et_http_auth_pwd);
        mEtUsername = findViewById(R.id.et_http_auth_username);

        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(R.drawable.drawable_toolbox_dialog);
        getWindow().setDimAmount(0.1f);
        // Back and outside taps cannot close it, so the pending auth request is always answered
        // through one of the two buttons.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_http_auth_cancel:
                mHandler.cancel();
                dismiss();
                break;
            case R.id.btn_http_auth_confirm:
                String userName = mEtUsername.getText().toString();
                String password = mEtPasswd.getText().toString();
                // Sends the fields exactly as typed; empty strings are passed through unchanged.
                mHandler.proceed(userName, password);
                dismiss();
                break;

            default:
                break;
        }

    }

}
