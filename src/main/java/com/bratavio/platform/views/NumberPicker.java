package com.bratavio.platform.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A vertical value picker: an increment button, the current value (editable) and a decrement
 * button. The values run from the minimum to the maximum value and wrap around; with displayed
 * values set, value v shows displayedValues[v - min]. Typed text is applied when the text field
 * loses focus (a displayed label, ignoring case, or a number in range).
 */
public class NumberPicker extends LinearLayout {

    /** The field that shows, and lets the user type, the current value. */
    final EditText inputText;

    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    private String[] displayedValues;
    private NumberPickerListener listener;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        Button increment = new Button(context);
        increment.setText("+");
        increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValueBy(1);
            }
        });

        inputText = new EditText(context);
        inputText.setGravity(Gravity.CENTER);
        inputText.setSingleLine(true);
        inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputText.setOnFocusChangeListener(new NumberPickerFocusListener(this));

        Button decrement = new Button(context);
        decrement.setText("-");
        decrement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeValueBy(-1);
            }
        });

        addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(inputText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateInputText();
    }

    public void setOnValueChangedListener(NumberPickerListener listener) {
        this.listener = listener;
    }

    public void setDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        updateInputText();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        if (value < minValue) {
            value = minValue;
        }
        updateInputText();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        updateInputText();
    }

    /** Sets the value (clamped to the range) without telling the listener. */
    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        updateInputText();
    }

    public int getValue() {
        return value;
    }

    /** Applies the typed text when the field loses focus; unknown text restores the value shown. */
    void onFocusLost(View view) {
        String text = inputText.getText().toString().trim();
        int newValue = parse(text);
        if (newValue >= minValue && newValue <= maxValue) {
            setValueInternal(newValue);
        } else {
            updateInputText();
        }
    }

    private int parse(String text) {
        if (displayedValues != null) {
            for (int i = 0; i < displayedValues.length; i++) {
                if (displayedValues[i] != null && displayedValues[i].equalsIgnoreCase(text)) {
                    return minValue + i;
                }
            }
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private void changeValueBy(int delta) {
        int range = maxValue - minValue + 1;
        int next = minValue + (((value - minValue + delta) % range) + range) % range;
        setValueInternal(next);
    }

    private void setValueInternal(int newValue) {
        int old = value;
        value = newValue;
        updateInputText();
        if (old != newValue && listener != null) {
            listener.onValueChange(this, old, newValue);
        }
    }

    private void updateInputText() {
        String text;
        int index = value - minValue;
        if (displayedValues != null && index >= 0 && index < displayedValues.length) {
            text = displayedValues[index];
        } else {
            text = String.valueOf(value);
        }
        inputText.setText(text);
        if (inputText.hasFocus()) {
            SelectionRunnable selection = new SelectionRunnable(this);
            selection.selectionStart = 0;
            selection.selectionEnd = text.length();
            post(selection);
        }
    }
}
