package com.quararex.input.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quararex.input.R;
import com.quararex.input.log.Logger;

/**
 * A preference that shows a SeekBar between two labels.
 * 
 */
public class SndaSeekBarPreference extends Preference {

	private int progress;
	private SeekBar seekBar;
	private TextView leftText;
	private TextView rightText;
	private String leftLabel;
	private String rightLabel;
	private int itemNum;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context used to create SeekBar
	 * @param attrs
	 *            the attributes of SeekBar
	 */
	public SndaSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This layout must contain hwitem_seekbar, which onBindView looks up.
		this.setLayoutResource(R.layout.setting_hwitem_seekbar_layout);
		this.leftLabel = this.readStringAttr(attrs, "text_seekbar_left");
		this.rightLabel = this.readStringAttr(attrs, "text_seekbar_right");
		// itemNum becomes the seek bar maximum, so progress runs from 0 to itemNum.
		this.itemNum = this.readIntAttr(attrs, "seekbar_item_num");
	}

	/**
	 * Read string attribute.
	 * 
	 * @param attrs
	 *            the attributes
	 * @param attrName
	 *            the attribute to read
	 * @return the string of the attribute
	 */
	private String readStringAttr(AttributeSet attrs, String attrName) {
		// A resource reference wins over a literal value. When the attribute is absent, null is
		// returned and the label is set to null.
		String attrValue;
		final int attrId = attrs.getAttributeResourceValue(null, attrName, 0);
		if (attrId == 0) {
			attrValue = attrs.getAttributeValue(null, attrName);
		} else {
			attrValue = this.getContext().getResources()
					.getString(attrId);
		}
		return attrValue;
	}

	/**
	 * Read integer attribute.
	 * 
	 * @param attrs
	 *            attrbutes
	 * @param attrName
	 *            the attribute to read
	 * @return the integer value of the attribute
	 */
	private int readIntAttr(AttributeSet attrs, String attrName) {
		// Defaults to 10 when the attribute is absent or its literal is not a number. A resource
		// reference is parsed without a catch, so a non-numeric string resource throws
		// NumberFormatException out of the constructor.
		int attrInt = 10;
		final int resourceId = attrs.getAttributeResourceValue(null, attrName, 0);
		if (resourceId == 0) {
			final String attr = attrs.getAttributeValue(null, attrName);
			if (attr != null) {
				try {
					attrInt = Integer.valueOf(attr);
				} catch (NumberFormatException e) {
				}
			}
		} else {
			attrInt = Integer.parseInt(this.getContext().getResources()
					.getString(resourceId));
		}
		return attrInt;
	}

	/**
	 * Returns -1 until the view is bound, even if setSeekbarProgress stored a value.
	 */
	public final int getSeekbarProgress() {
		if (this.seekBar != null) {
			return this.seekBar.getProgress();
		}
		return -1;
	}

	/**
	 * Before binding, the value is only stored; onBindView applies it.
	 */
	public final void setSeekbarProgress(int progress) {
		Logger.debug("setSeekbarProgress");
		this.progress = progress;
		if (this.seekBar != null) {
			this.seekBar.setProgress(this.progress);
			this.seekBar.invalidate();
		}
	}

	public final void removeSeekbarCallbacks() {
		if (this.seekBar != null) {
			this.seekBar.removeCallbacks(null);
		}
	}

	@Override
	protected void onBindView(View view) {
		this.leftText = (TextView) view
				.findViewById(android.R.attr.theme);
		this.rightText = (TextView) view
				.findViewById(android.R.attr.label);
		this.seekBar = (SeekBar) view.findViewById(R.id.hwitem_seekbar);
		// The maximum is set before progress, so stored progress up to itemNum is not clipped.
		this.seekBar.setMax(itemNum);
		if (this.seekBar != null) {
			this.seekBar.setProgress(this.progress);
			seekBar.invalidate();
		}
		this.leftText.setText(this.leftLabel);
		this.rightText.setText(this.rightLabel);
		super.onBindView(view);
	}
}
