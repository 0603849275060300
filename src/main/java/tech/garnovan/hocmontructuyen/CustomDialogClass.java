/*
 * A dialog with no title that shows thongBao and cancels itself from its btn_dong_y button; set
 * thongBao before the first show, since onCreate reads it only once.
 */
package tech.garnovan.hocmontructuyen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class CustomDialogClass extends Dialog {

    public String thongBao;

    public CustomDialogClass(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        ((TextView) findViewById(R.id.txt_thong_bao)).setText(thongBao);
        findViewById(R.id.btn_dong_y).setOnClickListener(v -> cancel());
    }
}
