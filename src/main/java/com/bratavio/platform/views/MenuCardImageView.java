/*
 * Shows a dashboard card's background pattern tinted by its state. Two values drive it: a pattern
 * type and a card state. Both can come from XML attributes at inflation or through applyCardState
 * later. getPatternResource maps the pair to a drawable. The state alone picks the background
 * colour via CardStateMapper. The pattern image is then drawn at a low fixed alpha over that
 * colour.
 */
package com.bratavio.platform.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.ui.DrawableIds;
import com.bratavio.platform.ui.Styleable;
import com.bratavio.platform.utils.ResourceUtils;

public class MenuCardImageView extends ImageView {

    public MenuCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout editor preview skips attribute reading and resource loading.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MenuCardImageView);

            // A -1 default means the attribute is absent; both values must be present, otherwise
            // the view keeps its plain XML appearance.
            int patternType = a.getInt(Styleable.MenuCardImageView_patternType, -1);
            int state = a.getInt(Styleable.MenuCardImageView_cardState, -1);
            if (patternType != -1 && state != -1) {
                int resId = getPatternResource(patternType, state);
                // An unknown pair, e.g. pattern 7, leaves the image as is, but the background
                // colour and alpha below are still applied.
                if (resId != -1) {
                    setImageResource(resId);
                }

                // The colour depends only on the state, not on the pattern type.
                int color = ResourceUtils.getColor(CardStateMapper.mapToState(state));
                setBackgroundColor(color);

                // setImageAlpha exists from Jelly Bean on; older versions use ImageView's int
                // setAlpha instead. Either way 45 of 255 leaves the pattern about 18% opaque.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    setImageAlpha(45);
                } else {
                    setAlpha(45);
                }
            }

            // The TypedArray must be recycled after the last read from it.
            a.recycle();
        }
    }

    /**
     * Runtime counterpart of the constructor's attribute handling; a -1 for either argument makes
     * the call a no-op.
     */
    public void applyCardState(int patternType, int state) {
        if (patternType != -1 && state != -1) {
            int resId = getPatternResource(patternType, state);
            if (resId != -1) {
                // A garbage collection is requested before loading a possibly large pattern
                // bitmap. If it still runs out of memory, the error is logged, the old image
                // stays, and colour and alpha are updated anyway.
                System.gc();
                try {
                    setImageResource(resId);
                } catch (OutOfMemoryError e) {
                    LogHelper.log("DASHBOARD_UI", 1, "OutOfMemoryError for menu card");
                }
            }

            int color = ResourceUtils.getColor(CardStateMapper.mapToState(state));
            setBackgroundColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setImageAlpha(45);
            } else {
                setAlpha(45);
            }
        }
    }

    /**
     * Maps pattern 1 to 6 and state 0 to 3 to a drawable, and anything else to -1. States 2 and 3
     * share the good drawable, except for pattern 4, where state 3 maps to ok. For example, (1, 3)
     * gives optimize_good, but (4, 3) gives data_ok.
     */
    private int getPatternResource(int pattern, int state) {
        switch (pattern) {
            case 1:
                switch (state) {
                    case 0:
                        return DrawableIds.subcard_pattern_optimize_low_state;
                    case 1:
                        return DrawableIds.subcard_pattern_optimize_ok_state;
                    case 2:
                    case 3:
                        return DrawableIds.subcard_pattern_optimize_good_state;
                    default:
                        break;
                }
                // An unmatched state breaks out to the -1 return below.
                break;
            case 2:
                switch (state) {
                    case 0:
                        return DrawableIds.subcard_pattern_battery_low_state;
                    case 1:
                        return DrawableIds.subcard_pattern_battery_ok_state;
                    case 2:
                    case 3:
                        return DrawableIds.subcard_pattern_battery_good_state;
                    default:
                        break;
                }
                break;
            case 3:
                switch (state) {
                    case 0:
                        return DrawableIds.subcard_pattern_storage_low_state;
                    case 1:
                        return DrawableIds.subcard_pattern_storage_ok_state;
                    case 2:
                    case 3:
                        return DrawableIds.subcard_pattern_storage_good_state;
                    default:
                        break;
                }
                break;
            case 4:
                switch (state) {
                    case 0:
                        return DrawableIds.subcard_pattern_data_low_state;
                    case 1:
                    case 3:
                        return DrawableIds.subcard_pattern_data_ok_state;
                    case 2:
                        return DrawableIds.subcard_pattern_data_good_state;
                    default:
                        break;
                }
                break;
            case 5:
                switch (state) {
                    case 0:
                        return DrawableIds.subcard_pattern_privacy_low_state;
                    case 1:
                        return DrawableIds.subcard_pattern_privacy_ok_state;
                    case 2:
                    case 3:
                        return DrawableIds.subcard_pattern_privacy_good_state;
                    default:
                        break;
                }
                break;
            case 6:
                switch (state) {
                    case 0:
                        return DrawableIds.subcard_pattern_security_low_state;
                    case 1:
                        return DrawableIds.subcard_pattern_security_ok_state;
                    case 2:
                    case 3:
                        return DrawableIds.subcard_pattern_security_good_state;
                    default:
                        break;
                }
                break;
        }

        return -1;
    }

}
