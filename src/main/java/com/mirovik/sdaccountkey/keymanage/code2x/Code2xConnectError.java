/*
 * Shows the connection error screen. The detail text comes from the "code2x_errorinfo" extra that
 * ScanHandler sets. Back closes the screen, and Retry opens a new scanner and closes this screen.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quararex.input.R;

public class Code2xConnectError extends Activity {
    private TextView detailText;

    private Button backButton;

    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code2xconnecterror);

        detailText = (TextView) this.findViewById(R.id.text_error_detail1);
        String info = this.getIntent().getStringExtra("code2x_errorinfo");
        // When the extra is absent, the layout's default text stays.
        if (info != null)
        	detailText.setText(info);

        backButton = (Button) this.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new ConnectErrorBackClick(this));

        retryButton = (Button) this.findViewById(R.id.btn_error_repeat);
        retryButton.setOnClickListener(new ConnectErrorRetryClick(this));
    }
}
