/*
 * Small confirmation dialog that starts a stored intent when the user taps confirm, and closes
 * itself five seconds after each show. setInfo must be called before show, because show schedules
 * the auto-dismiss on the handler that setInfo creates. The message text is applied either
 * directly or later in onCreate, depending on whether the views exist yet.
 */
package jp.co.draratro.mc.browser.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.draratro.mc.browser.R;
import jp.co.draratro.mc.browser.utils.CommonUtils;

public class DeepLinkConfirmDialog extends Dialog {
    private TextView mTvDeepLinkConfirm;
    private TextView mTvDeepLinkMessage;
    private Intent mIntent;
    private String mMsg;
    private Handler mHandler;

    public DeepLinkConfirmDialog(Context context) {
        super(context);
    }

    public void setInfo(String msg, Intent i) {
        mIntent = i;
        mMsg = msg;
        // Before onCreate the views are null; the stored message is then applied when onCreate
        // builds the views.
        if (mTvDeepLinkMessage != null) {
            mTvDeepLinkMessage.setText(mMsg);
        }

        // Dismisses the dialog when the delayed message arrives
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismiss();
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.dialog_deeplink_confirm);

        mTvDeepLinkConfirm = findViewById(R.id.tv_deeplink_confirm);
        mTvDeepLinkMessage = findViewById(R.id.tv_deeplink_message);

        mTvDeepLinkMessage.setText(mMsg);

        mTvDeepLinkConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Starts the intent given to setInfo, using the dialog's context.
                getContext().startActivity(mIntent);
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Shifts the window by 30% of the screen height from its default position, e.g. 600 pixels
        // on a 2000-pixel screen.
        params.y = (int) (CommonUtils.getScreenHeight() * 0.3);
        window.setDimAmount(0.01f);
        window.setBackgroundDrawableResource(R.drawable.dialog_deeplink_bg);
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
        // Clears any pending dismiss first, so showing again restarts the five-second countdown
        // rather than keeping an earlier one.
        mHandler.removeMessages(10);
        mHandler.sendEmptyMessageDelayed(10, 5000);
    }
}
