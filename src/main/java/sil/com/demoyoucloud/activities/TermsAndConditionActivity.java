/*
 * Shows one of two bundled HTML pages in a WebView, chosen by the "flag" string extra:
 * "terms_n_cond" loads the declaration page under a terms header, and any other non-null value
 * loads the privacy page. Both the back arrow and the system back key open AboutAppActivity and
 * close this screen.
 */
package sil.com.demoyoucloud.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

public class TermsAndConditionActivity extends AppCompatActivity {
    ImageView backImage;
    WebView termsWebView;
    TextView headerText;
    /**
     * The empty default is replaced in onCreate, and the new value is null if the launching intent
     * carries no "flag" extra.
     */
    String pageFlag = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(TermsAndConditionActivity.this, AboutAppActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsandcondition);
        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        backImage = findViewById(R.id.back_img);
        termsWebView = findViewById(R.id.web_terms_cond);
        headerText = findViewById(R.id.header_val);
        // setStatusBarColor exists only from Lollipop, and the status bar color is applied only
        // with the system-bar-backgrounds flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        pageFlag = getIntent().getStringExtra("flag");

        // If the extra is missing, the header and WebView keep their layout defaults.
        if (pageFlag != null) {
            if (pageFlag.equals("terms_n_cond")) {
                headerText.setText("Terms and Condition");
                termsWebView.loadUrl("file:///android_asset/declaration.html");
            } else {
                headerText.setText("Privacy Policy");
                termsWebView.loadUrl("file:///android_asset/privacy.html");
            }
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TermsAndConditionActivity.this, AboutAppActivity.class));
                finish();
            }
        });
    }
}
