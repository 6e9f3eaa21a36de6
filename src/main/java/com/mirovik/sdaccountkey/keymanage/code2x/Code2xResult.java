/*
 * Shows the scanned text from the "code2x_result" extra with three buttons. Back closes the
 * screen, and Access opens the text as a URI. The role of the third button depends on the
 * "shortcut_start" extra: in shortcut mode it copies the text to the clipboard, otherwise it
 * broadcasts the text as input and closes the screen.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.quararex.input.R;

public class Code2xResult extends Activity {
    /**
     * Package-visible so that the click listeners can read the text and relabel the button.
     */
    Button inputButton;
    TextView resultText;
    private Button backButton;
    private Button accessButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.code2xresult);

        resultText = (TextView) this.findViewById(R.id.text_result_detail1);
        String result = this.getIntent().getStringExtra("code2x_result");
        if (result != null)
        	resultText.setText(result);

        backButton = (Button) this.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new ResultBackClick(this));

        accessButton = (Button) this.findViewById(R.id.btn_result_access);
        accessButton.setOnClickListener(new ResultAccessClick(this));

    	inputButton = (Button) this.findViewById(R.id.btn_result_input);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// Set in onStart rather than onCreate, so the label and listener are applied again each
    	// time the screen becomes visible.
    	boolean isShortcut = this.getIntent().getBooleanExtra("shortcut_start", false);
    	if (isShortcut) {
    		inputButton.setText(this.getString(R.string.code2x_btn_clipboard));
    		inputButton.setOnClickListener(new ResultClipboardClick(this));
    	}
    	else {
    		inputButton.setText(this.getString(R.string.code2x_btn_input));
    		inputButton.setOnClickListener(new ResultInputClick(this));
    	}
    }
}
