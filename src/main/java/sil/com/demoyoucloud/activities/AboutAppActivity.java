/*
 * Screen that shows the version name kept on the App object, with two buttons for the terms and
 * privacy pages. Both buttons go through openPage, which passes the page as the "flag" extra.
 */
package sil.com.demoyoucloud.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sil.ibizzmpos.R;

import sil.com.demoyoucloud.App;

/**
 * Shows the app version and opens the terms or the privacy policy in TermsAndConditionActivity,
 * which comes back here with a new AboutAppActivity, so this one finishes when it opens them.
 */
public class AboutAppActivity extends AppCompatActivity {
    TextView versionText;
    Button termsButton, privacyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        versionText = (TextView) findViewById(R.id.txtAboutVersion);
        termsButton = (Button) findViewById(R.id.btnTerms);
        privacyButton = (Button) findViewById(R.id.btnPrivacy);

        // The cast needs the application object to be App, which is where versionName is read
        // from.
        versionText.setText("Version " + ((App) getApplicationContext()).versionName);

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("terms_n_cond");
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage("privacy");
            }
        });
    }

    /**
     * Called with "terms_n_cond" or "privacy". finish() runs after startActivity, so this screen
     * is removed once the page has been requested and is not left under it.
     */
    void openPage(String flag) {
        Intent intent = new Intent(AboutAppActivity.this, TermsAndConditionActivity.class);
        intent.putExtra("flag", flag);
        startActivity(intent);
        finish();
    }
}
