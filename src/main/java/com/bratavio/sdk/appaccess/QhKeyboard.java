package com.bratavio.sdk.appaccess;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Numeric keypad that writes into its own password field. run() re-sets the same text 1500 ms
 * after each digit, with ignoreTextChange true during that call, so code reading the flag can tell
 * the refresh from real input.
 */
public class QhKeyboard extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, Runnable {
	private PasswordListener listener;

	private EditText             passwordField;
	/**
	 * Any negative value means no length limit, because onClick only enforces the limit when -1 <
	 * maxInputLength.
	 */
	private int                  maxInputLength  = -1;
	private Handler              handler;
	// set while the delayed runnable re-applies the current text
	boolean                      ignoreTextChange = false;

	// set while the back key is removing input
	boolean 					 pendingClear = false;

	/**
	 * The back and enter tags are negative so they can never equal a digit tag, which is always
	 * 0..9. onClick dispatches on the tag alone.
	 */
	private int backTag = -1;
	private int enterTag = -2;

	// array for digit keys, this array is used for shuffling
	private static Integer[] digitButtonIds = new Integer[]{
		ResourceIds.btnZero,
		ResourceIds.btnOne,
		ResourceIds.btnTwo,
		ResourceIds.btnThree,
		ResourceIds.btnFour,
		ResourceIds.btnFive,
		ResourceIds.btnSix,
		ResourceIds.btnSeven,
		ResourceIds.btnEight,
		ResourceIds.btnNine
	};
	// flag to determine whether digit keys should be shuffled
	private boolean shuffleDigits = false;

	public QhKeyboard(Context context) {
		this(context, null);
	}

	public QhKeyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QhKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute. Without the shuffleNumber attribute,
		// digits stay in order.
		TypedArray a = context.obtainStyledAttributes(attrs, CardViews.QhKeyboard, defStyle, 0);

		shuffleDigits = a.getBoolean(CardViews.QhKeyboard_shuffleNumber, false);
		a.recycle();
		initView();
	}

	void setListener(PasswordListener passwordListener) {
		if (passwordListener != null) {
			this.listener = passwordListener;
		}
	}

	void setMaxInputLength(int maxLength) {
		this.maxInputLength = maxLength;
	}

	void setHint(String hint) {
		if (this.passwordField != null) {
			this.passwordField.setHint(hint);
		}
	}

	private void initView() {
		inflate(getContext(), LayoutIds.layout_keyboard, this);
		handler = new Handler(Looper.getMainLooper());

		this.passwordField = (EditText) findViewById(ResourceIds.edPassword);
		this.passwordField.setTransformationMethod(new KeyboardAwarePasswordTransformation(this));

		attachClickListeners((ViewGroup) findViewById(ResourceIds.vgFirstlayer));
		attachClickListeners((ViewGroup) findViewById(ResourceIds.vgSecondlayer));
		attachClickListeners((ViewGroup) findViewById(ResourceIds.vgThirdlayer));
		attachClickListeners((ViewGroup) findViewById(ResourceIds.vgFourthlayer));

		// apply shuffle digits
		refreshButtons();

		//backspace button handle
		((ImageView) findViewById(ResourceIds.btnBack)).setOnLongClickListener(this);
	}

	/**
	 * Refreshes keyboard view setting the digit numbers, shuffled if enabled.
	 */
	private void refreshButtons() {
		// shuffle the button order
		if (digitButtonIds != null && digitButtonIds.length > 0) {
			// Button i shows digitOrder[i]. For example, order [3,0,...] puts 3 on btnZero. The
			// tag equals the shown digit, so input matches what the user sees.
			List digitOrder = createDigitOrder(digitButtonIds.length, shuffleDigits);
			for (int i = 0; i < digitButtonIds.length; i++) {
				Button digitKey = (Button) this.findViewById(digitButtonIds[i]);
				String keyValue = String.valueOf(digitOrder.get(i));
				digitKey.setText(keyValue);
				digitKey.setContentDescription(keyValue);
				digitKey.setTag(digitOrder.get(i));
			}
		}
		(((ImageView) this.findViewById(ResourceIds.btnBack))).setTag(backTag);
		(((ImageView) this.findViewById(ResourceIds.btnEnter))).setTag(enterTag);
	}

	private List createDigitOrder(int size, boolean shuffle) {
		// create array list to store integers for digit keys
		ArrayList digitsList = new ArrayList(size);

		// populate digit keys order
		for (int i = 0; i < size; i++) {
			digitsList.add(i);
		}

		// shuffle the list if shuffle digits flag is true
		if (shuffle) {
			Collections.shuffle(digitsList);
		}

		return digitsList;
	}

	private void attachClickListeners(ViewGroup container) {
		for (int index = 0, len = container.getChildCount(); index < len; index++) {
			container.getChildAt(index).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();

		// ignore if item not having tags
		if (tag == null || !(tag instanceof Integer)) {
			return;
		}

		int index = (int) view.getTag();

		// ignore digits once the entered password reaches the maximum length (a negative maximum means no limit)
		// backTag and enterTag will always be allowed
		if (-1 < this.maxInputLength &&
				this.maxInputLength <= this.passwordField.getText().length() &&
						(backTag != index && enterTag != index)) {
			return;
		}

		ignoreTextChange = false;
		// A refresh scheduled by an earlier digit is cancelled, so it never fires after this key
		// changes the text.
		handler.removeCallbacks(this);
		if (backTag == index) {
			pendingClear = true;
			// if there are no characters, no need to notify the password listener
			if (passwordField.getText().toString().length() <= 0) {
				pendingClear = false;
			} else {
				String curPassword = this.passwordField.getText().toString();
				String newPassword = curPassword.substring(0, curPassword.length() - 1);
				passwordField.setText(newPassword);
				notifyPasswordChanged();
				pendingClear = false;
			}
		} else if (enterTag == index) {
			// The listener receives the text before the field is cleared.
			notifyEnter();
			passwordField.setText("");
		} else {
			// The digit's tag is appended as text, e.g. "12" + 7 gives "127".
			passwordField.setText(passwordField.getText().toString() + String.valueOf(index));
			notifyPasswordChanged();
			handler.postAtTime(this, SystemClock.uptimeMillis() + 1500l);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		// Returning true consumes the long press, so the back key's onClick does not also remove a
		// character.
		pendingClear = true;
		// if there are no characters, no need to notify the password listener
		if (passwordField.getText().toString().length() <= 0) {
			pendingClear = false;
		} else {
			passwordField.setText("");
			notifyPasswordChanged();
			pendingClear = false;
		}
		return true;
	}

	@Override
	public void run() {
		ignoreTextChange = true;
		// The text is the same as before; only the change event matters, and ignoreTextChange
		// marks it.
		passwordField.setText(passwordField.getText().toString());
		ignoreTextChange = false;
	}

	private void notifyPasswordChanged() {
		if (this.listener != null) {
			this.listener.onPasswordEntered(passwordField.getText().toString());
		}
	}

	private void notifyEnter() {
		if (this.listener != null) {
			this.listener.onPasswordInvalid(passwordField.getText().toString());
		}
	}

	/**
	 * Sets shuffle state of keyboard digits and refreshes the view.
	 *
	 * @param shuffleKeyboard whether the digit keys are shuffled
	 */
	void setShuffleKeyboard(boolean shuffleKeyboard) {
		shuffleDigits = shuffleKeyboard;
		refreshButtons();
	}
}
