/*
 * Preparation screen shown before scanning. Finish opens the scanner without closing this screen,
 * and Back closes it. A receiver also closes it when a PC-connect success broadcast or a
 * scanned-input broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it keeps listening while the scanner is on top.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import com.quararex.input.R;

public class Code2xPrepare extends Activity {
    private BroadcastReceiver receiver = new PrepareResultReceiver(this);
    private IntentFilter resultFilter;
    private Button finishButton;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code2xprepare);

        resultFilter = new IntentFilter();
		resultFilter.addAction("com.quararex.intent.connectpc_success");
		resultFilter.addAction("com.quararex.intent.xcode_input");
		registerReceiver(receiver, resultFilter);

        backButton = (Button) this.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new PrepareBackClick(this));

        finishButton = (Button) this.findViewById(R.id.btn_prepare_finish);
        finishButton.setOnClickListener(new PrepareFinishClick(this));
    }

    @Override
    protected void onDestroy() {
    	// Pairs with the registration in onCreate, so the receiver does not outlive the screen.
    	unregisterReceiver(receiver);
    	super.onDestroy();
    }
}
