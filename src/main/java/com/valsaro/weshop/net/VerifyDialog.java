/*
 * Activity shown as a dialog when an API call needs user verification. It reads ErrorData JSON
 * from the intent, shows its message, and shows and loads a captcha image for the image type. It
 * submits the entered code as a VerifyRequest on the application request queue. On finishing it
 * reports the outcome to NetworkDispatcher.handler, with what 1 and arg1 1 for submitted or 0
 * otherwise.
 */
package com.valsaro.weshop.net;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.manager.NetworkDispatcher;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VerifyDialog extends BaseActivity {

    /**
     * The same key onCreate reads as a literal for the ErrorData JSON.
     */
    public static final String TAG_DATA = "data";

    EditText codeInput;
    Button submitButton;
    private View.OnClickListener clickListener = new VerifyClickListener(this);
    private ApiRequestListener<CommonData> successListener = new VerifySuccessListener(this);
    ApiRequestListener<CommonData> errorListener = new VerifyErrorListener(this);
    private ErrorData errorData;
    private VerifyRequest verifyRequest;

    /**
     * Cancelled in onDestroy if set.
     */
    RequestHandle pendingRequest;
    private ImageView captchaImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_body);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);//点击dialog外面dialog不消失
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        }

        // Requires the "data" extra; without it Gson returns null and the field reads below fail.
        errorData = WeShopApplication.getGson().fromJson(getIntent().getStringExtra("data"),
                ErrorData.class);

        if (!TextUtils.isEmpty(errorData.message)) {
            TextView messageTV = (TextView) findViewById(R.id.verify_message);
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(errorData.message);
        }
        codeInput = (EditText) findViewById(R.id.code_input);
        submitButton = (Button) findViewById(R.id.submit_button);
        captchaImage = (ImageView) findViewById(R.id.captcha_image);
        // Image-type verification hides the submit button and shows the captcha image, which is
        // loaded at once.
        if ("img".equals(errorData.type)) {
            submitButton.setVisibility(View.GONE);
            captchaImage.setVisibility(View.VISIBLE);
            loadCaptcha();
        }

        submitButton.setOnClickListener(clickListener);
        captchaImage.setOnClickListener(clickListener);

        // The cancel button and the dialog body share the same click listener as the submit button
        // and captcha image.
        findViewById(R.id.cancel_button).setOnClickListener(clickListener);
        findViewById(R.id.verify_body).setOnClickListener(clickListener);

    }

    void loadCaptcha() {
        // A timestamp is appended with "&" so that every load asks for a different URL and gets a
        // fresh image, which means imgUrl should already carry a query string. With no imgUrl,
        // nothing is loaded.
        if (!TextUtils.isEmpty(errorData.imgUrl)) {
            ImageLoader.getInstance().displayImage(
                    errorData.imgUrl+ "&ts=" + System.currentTimeMillis(),
                    captchaImage);
        }
    }

    void noop() {
        // do nothing.
    }

    void submitVerify(String code) {
        // At most one verification is in flight: a new request is made only when none exists or
        // the last one has finished. Taps in the meantime are dropped.
        if (verifyRequest == null || verifyRequest.isFinished) {
            verifyRequest = new VerifyRequest(code, errorData);
            verifyRequest.setRequestListener(successListener);
            WeShopApplication.getApp().getRequestQueue().add(verifyRequest);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a not-submitted result through finishWithResult instead of only closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void finishWithResult(boolean submitted) {
        // The message is sent before finish(), so the dispatcher's static handler gets the result
        // even though the activity is closing.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = submitted ? 1 : 0;

        NetworkDispatcher.handler.sendMessage(msg);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pendingRequest != null)
            pendingRequest.cancel();
    }

}
