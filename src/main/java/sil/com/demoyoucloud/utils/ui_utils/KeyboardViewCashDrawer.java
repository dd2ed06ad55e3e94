/*
 * Four-dot PIN pad view for the cash drawer. It inflates the enter_pass_keyboard layout into
 * itself, sends every key press to one click handler, and keeps a text field and four dot images
 * in step. Digit keys append, and backspace removes the last character. The submit key, once at
 * least four characters are present, calls the static CashDrawerFragment3.sendCashDrawerRequest.
 * Each edit and setInputText redraws the dots from the trimmed text length.
 */
package sil.com.demoyoucloud.utils.ui_utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.fragments.CashDrawerFragment3;

public class KeyboardViewCashDrawer extends FrameLayout implements View.OnClickListener {

    /**
     * This field is the only store of the entered characters. getInputText reads it, and the dots
     * count its trimmed length.
     */
    private EditText passwordField;
    ImageView pinDot1, pinDot2, pinDot3, pinDot4;
    /**
     * Only the one-argument constructor assigns this field. The two constructors that take
     * attributes leave it null.
     */
    Context context;
    public KeyboardViewCashDrawer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public KeyboardViewCashDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardViewCashDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * Each constructor calls this after super. Children exist only after inflate, so bindViews
     * must come second.
     */
    private void init() {
        inflate(getContext(), R.layout.enter_pass_keyboard, this);
        bindViews();
    }

    /**
     * All twelve keys report to this onClick, which separates digit keys from the others by their
     * tag.
     */
    private void bindViews() {
        passwordField = findView(R.id.password_field);
        pinDot1 = findView(R.id.img1);
        pinDot2 = findView(R.id.img2);
        pinDot3 = findView(R.id.img3);
        pinDot4 = findView(R.id.img4);
        findView(R.id.t9_key_0).setOnClickListener(this);
        findView(R.id.t9_key_1).setOnClickListener(this);
        findView(R.id.t9_key_2).setOnClickListener(this);
        findView(R.id.t9_key_3).setOnClickListener(this);
        findView(R.id.t9_key_4).setOnClickListener(this);
        findView(R.id.t9_key_5).setOnClickListener(this);
        findView(R.id.t9_key_6).setOnClickListener(this);
        findView(R.id.t9_key_7).setOnClickListener(this);
        findView(R.id.t9_key_8).setOnClickListener(this);
        findView(R.id.t9_key_9).setOnClickListener(this);
        findView(R.id.t9_key_clear).setOnClickListener(this);
        findView(R.id.t9_key_backspace).setOnClickListener(this);
    }
    /**
     * Overwrites the field, refreshes the dots, and always returns an empty string.
     */
    public String setInputText(String val)
    {
        passwordField.setText(val);
        updatePinDots(passwordField.getText().toString().trim().length());
        return "";
    }
    /**
     * Example: a length of 3 gives pin1, pin1, pin1, pin0. The first min(length, 4) dots are
     * filled.
     */
    public void updatePinDots(int textLength)
    {

        switch(textLength)
        {
            case 0:
                pinDot1.setImageResource(R.drawable.pin0);
                pinDot2.setImageResource(R.drawable.pin0);
                pinDot3.setImageResource(R.drawable.pin0);
                pinDot4.setImageResource(R.drawable.pin0);
                break;
            case 1:
                pinDot1.setImageResource(R.drawable.pin1);
                pinDot2.setImageResource(R.drawable.pin0);
                pinDot3.setImageResource(R.drawable.pin0);
                pinDot4.setImageResource(R.drawable.pin0);
                break;
            case 2:
                pinDot1.setImageResource(R.drawable.pin1);
                pinDot2.setImageResource(R.drawable.pin1);
                pinDot3.setImageResource(R.drawable.pin0);
                pinDot4.setImageResource(R.drawable.pin0);
                break;
            case 3:
                pinDot1.setImageResource(R.drawable.pin1);
                pinDot2.setImageResource(R.drawable.pin1);
                pinDot3.setImageResource(R.drawable.pin1);
                pinDot4.setImageResource(R.drawable.pin0);
                break;
            case 4:
                pinDot1.setImageResource(R.drawable.pin1);
                pinDot2.setImageResource(R.drawable.pin1);
                pinDot3.setImageResource(R.drawable.pin1);
                pinDot4.setImageResource(R.drawable.pin1);
                break;
            // Only lengths above 4, or negative lengths, land here. A negative length shows four
            // empty dots.
            default:
                // Longer input keeps all dots filled
                if (textLength > 4) {
                    pinDot1.setImageResource(R.drawable.pin1);
                    pinDot2.setImageResource(R.drawable.pin1);
                    pinDot3.setImageResource(R.drawable.pin1);
                    pinDot4.setImageResource(R.drawable.pin1);
                } else {
                    pinDot1.setImageResource(R.drawable.pin0);
                    pinDot2.setImageResource(R.drawable.pin0);
                    pinDot3.setImageResource(R.drawable.pin0);
                    pinDot4.setImageResource(R.drawable.pin0);
                }
                break;
        }
    }
    /**
     * The cast is unchecked, so the variable being assigned must have the real view's type, or a
     * ClassCastException is thrown.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) super.findViewById(resId);
    }

    public String getInputText() {
        return passwordField.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // A view tagged number_button counts as a digit key, and its label text is appended to the
        // field.
        if(v.getTag() != null && "number_button".equals(v.getTag())){
            passwordField.append(((TextView)v).getText());
            updatePinDots(passwordField.getText().toString().trim().length());


            return;
        }
        switch (v.getId()) {
            case R.id.t9_key_backspace:
                Editable editable = passwordField.getText();
                int len = editable.length();
                // On an empty field, backspace deletes nothing but still redraws the dots.
                if (len > 0) {
                    editable.delete(len - 1, len);
                }
                updatePinDots(passwordField.getText().toString().trim().length());
                break;
            case R.id.t9_key_clear:
                updatePinDots(passwordField.getText().toString().trim().length());
                // Fewer than four characters, counted untrimmed, shows a Snackbar and returns
                // before any request is sent.
                if(passwordField.getText().toString().length()<4) {
                    Snackbar.make(v, "Please Enter 4 Digit OTP", Snackbar.LENGTH_LONG)
                            .setAction("ACTION", null).show();


                    return;
                }
                // No argument is passed: this view's click handler calls the fragment's static
                // method directly.
                CashDrawerFragment3.sendCashDrawerRequest();



                break;
        }


    }
}
