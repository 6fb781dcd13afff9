/*
 * Shows a toast using the toast_view layout, with the message placed in its tvToast text view.
 */
package jp.co.draratro.mc.browser.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.draratro.mc.browser.R;

public class ToastUtil extends Toast {

    public ToastUtil(Context context) {
        super(context);
    }

    public static void showToast(Context context, CharSequence message, int duration) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);

        TextView tvToast = view.findViewById(R.id.tvToast);
        tvToast.setText(message);

        Toast toast = new Toast(context);
        // Centered horizontally and offset 200 pixels up from the bottom; duration should be
        // Toast.LENGTH_SHORT or LENGTH_LONG.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
