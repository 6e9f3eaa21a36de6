/*
 * Listens for speech recognition results on behalf of SpeechController. Events and errors are only
 * logged. Each result batch is joined into one string from its TextHolder items, and only the last
 * batch is committed to the controller's input service.
 */
package com.quararex.input.speech;

import com.quararex.input.log.Logger;
import com.quararex.speech.SpeechException;
import com.quararex.speech.TextHolder;
import com.quararex.voice.recognition.callback.ResultListener;

import java.util.ArrayList;

final class SpeechCallback implements ResultListener 
{
    final SpeechController owner;

	SpeechCallback(final SpeechController controller)
	{
		owner = controller;
	}

    @Override
    public void onEvent(final int time_out_type, final String time_out_msg)
    {
        Logger.error("time_out_type -- " + time_out_type);
        Logger.error("time_out_msg -- " + time_out_msg);
    }


    @Override
    public void onError(final SpeechException err)
    {
        // A null error is ignored, with nothing logged.
        if (err != null)
        {
        	Logger.error("getErrMsg -- " + err.getErrorMessage());
        	Logger.error("getErrCode -- " + err.getCode());        	
        }
    }


    @Override
        public void onResult(final ArrayList arrayList, final boolean isLast)
        {
            StringBuilder sb = new StringBuilder();
            // Every element is cast to TextHolder, so an element of another type throws
            // ClassCastException. An empty last batch commits an empty string.
            for (Object obj : arrayList)
            {
                TextHolder result = (TextHolder)obj;
                sb.append(result.getText());
            }
            final String text = sb.toString();
            // Text is committed only when isLast is true; other results are dropped.
            if (isLast)
                owner.inputService.commitText(text, isLast);
        }
}
