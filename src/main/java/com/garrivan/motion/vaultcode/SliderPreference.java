/*
 * Shows an int setting as a seek bar in a dialog whose bar runs from 0 to max minus min, with mMin
 * added back on every reading: with minValue 10 and maxValue 190 the bar spans 0..180, and a
 * stored 150 sits at progress 140. The value comes from the persisted int or the XML default. It
 * is shown when the dialog binds, and it is stored again only when the dialog closes with OK and
 * the change listener accepts it.
 */
package com.garrivan.motion.vaultcode;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/** An int preference chosen on a seek bar between the attributes minValue and maxValue. */
public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private final int mMin;
	private final int mMax;
	/**
	 * Fallback used both when the XML gives no default and when nothing has been persisted yet.
	 */
	private int mValue = 60;

	private SeekBar mSeekBar;
	private TextView mCurrentValue;

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// R has no styleable; the ids stay in ascending order, as obtainStyledAttributes needs.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.minValue, R.attr.maxValue });
		mMin = a.getInt(0, 0);
		mMax = a.getInt(1, 100);
		a.recycle();
		setDialogLayoutResource(R.layout.dialog_slider);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, mValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		mCurrentValue = view.findViewById(R.id.current_value);
		((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(mMin));
		((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(mMax));
		mSeekBar = view.findViewById(R.id.seek_bar);
		mSeekBar.setMax(mMax - mMin);
		// The listener is attached before the progress is set, so the move below updates
		// mCurrentValue, which must already have been found.
		mSeekBar.setOnSeekBarChangeListener(this);
		mSeekBar.setProgress(mValue - mMin);
		// Set directly because setProgress reports no change when the bar already holds that
		// progress, as a fresh bar at 0 does for a value equal to mMin.
		mCurrentValue.setText(String.valueOf(mValue));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		int value = mSeekBar.getProgress() + mMin;
		// On cancel, or when the listener rejects the value, mValue and the stored int stay as
		// they were, and the next dialog starts from mValue again.
		if (positiveResult && callChangeListener(value)) {
			mValue = value;
			persistInt(value);
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mCurrentValue.setText(String.valueOf(progress + mMin));
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
