/*
 * A custom View that fills itself with a state color and, when a frame bitmap is present, draws it
 * translucent, scaled and aligned on top. setAnimationCategory picks a drawable set, frame count,
 * suffix thresholds and alignment for a category, reads the reference image's size, sets the
 * starting color and layout, then replaces the CardAnimationThread with a new started one.
 * startAnimation and stopAnimation move animationState between the STATE constants, and
 * stopAnimation also records the end color and suffix. Frame resources are found by name from base
 * name, index and suffix through loadFrame and decodeFrame. Window visibility, screen state and
 * detach callbacks call resume, pause or terminate on the thread.
 */
package com.bratavio.platform.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ui.ColorResources;
import com.bratavio.platform.ui.DrawableIds;

/**
 * CardAnimationView is the implementation of the animation on the cards.
 */

public class CardAnimationView extends View {

    /**
     * Animation states 0 to 3, held in animationState: setAnimationCategory sets INITIAL,
     * startAnimation RUNNING, stopAnimation STOPPING, and stopAnimation sets FINISHED when no live
     * thread exists. They are static but not final.
     */
    public static int STATE_INITIAL = 0;
    public static int STATE_STOPPING = STATE_INITIAL + 1;
    public static int STATE_RUNNING = STATE_STOPPING + 1;
    public static int STATE_FINISHED = STATE_RUNNING + 1;

    /**
     * Fully qualified name of the set's reference drawable minus its trailing suffix characters.
     * It is null until setAnimationCategory runs and always null in edit mode, so every frame
     * lookup then yields id 0.
     */
    private String drawableBaseName = null;
    /**
     * Number of frames in the current set: -1 until setAnimationCategory assigns a value between 9
     * and 16, depending on category.
     */
    int frameCount = -1;
    /**
     * Milliseconds per frame, changed only through setFrameDuration; this class only stores it.
     */
    int frameDuration = 200;

    // Frames with an index below lowFrameThreshold use lowSuffix.
    int lowFrameThreshold = -1;

    // Frames with an index above highFrameThreshold use highSuffix.
    int highFrameThreshold = -1;

    /**
     * Alignment bit flags read by computeLayout.
     */
    private int gravity = 0;
    /**
     * Id of the set's reference drawable. Its name yields drawableBaseName and its decoded bounds
     * yield imageWidth and imageHeight.
     */
    int resourceId = -1;
    /**
     * lowSuffix is chosen from the initial state in setAnimationCategory; highSuffix is chosen
     * from the end state in stopAnimation.
     */
    private String lowSuffix = null;
    private String highSuffix = null;

    /**
     * Frame painted by onDraw; while it is null, only the background color is drawn.
     */
    Bitmap bitmap = null;
    /**
     * Fill color behind the frame. It starts as the low-state color, then takes stateColor, and
     * takes finalColor once stopAnimation finishes immediately.
     */
    int backgroundColor;
    /**
     * Unscaled image size in pixels, read from decoded bounds. While imageWidth is 0,
     * computeLayout does nothing.
     */
    int imageWidth = 0;
    int imageHeight = 0;
    /**
     * Transform applied in onDraw, recomputed by computeLayout.
     */
    private float scale= 1.0f;
    private float offsetX = 0;
    private float offsetY = 0;
    private Paint paint;
    /**
     * Paint alpha out of 255, so the frame is blended over the background color.
     */
    private int alpha = 60;

    int animationState = STATE_INITIAL;

    /**
     * Replaced by every setAnimationCategory call and set to null on detach. A null here makes
     * startAnimation throw and stopAnimation finish at once.
     */
    private CardAnimationThread animationThread = null;

    /**
     * Kept so setInitialState can rebuild the same set with a new starting state.
     */
    private int category;

    /**
     * Called by stopAnimation when it finishes immediately; listenerParam is stored alongside it.
     */
    AnimationListener completionListener = null;
    long listenerParam = 0;

    /**
     * displayState (0 to 3) selects stateColor and lowSuffix; stopState, default 2, selects
     * finalColor and highSuffix.
     */
    private int displayState = 0;
    private int stopState = 2;
    int stateColor;
    int finalColor;

    /**
     * Each constructor chains to the three-argument one, so initView runs exactly once whichever
     * constructor is used.
     */
    public CardAnimationView(Context context) {
        this(context, null);
    }
    public CardAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardAnimationView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        // Anti-aliased paint shared by every onDraw; its alpha is set before each bitmap draw.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // In the layout editor the color resource is not looked up, and a fixed opaque ARGB
        // literal is used instead.
        if (!isInEditMode()) {
            backgroundColor = context.getResources().getColor(ColorResources.card_state_low);
        } else {
            backgroundColor = 0xffd90202;
        }
    }

    /**
     * Category values 1 to 5 have their own sets; any other category, including 0, falls to the
     * default set. Only initial states 0 to 3 select a drawable.
     */
    public void setAnimationCategory(int category, int initialState, boolean greenAnimation) {

        LogHelper.log("UI", 1, "CardAnimationView: set animation category: cat=" + category + ", initail state=" + initialState);

        this.category = category;

        // Select the appropriate set of drawables based on two parameters, "category" and "initialState"

        switch (this.category) {
        default:
            switch (initialState) {
            case 0:
                resourceId = DrawableIds.anim_security0l;
                // Removes the last two characters of the reference name to get the base that frame
                // numbers and suffixes are appended to. The g-ending sets below remove three.
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 1:
                resourceId = DrawableIds.anim_security0o;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 2:
            case 3:
                resourceId = DrawableIds.anim_security8g;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            }

            // How the image is aligned within the view, as bit flags:
            // 1 left, 2 right, 4 top, 8 bottom. 0 centers the image.
            gravity = 0;

            // Frames 0 to 8: index 0 uses lowSuffix, indices above 6 use highSuffix, and 1 to 6
            // take no suffix.
            frameCount = 9;
            lowFrameThreshold = 1;
            highFrameThreshold = 6;
            break;
        case 4:
            switch (initialState) {
            case 0:
                resourceId = DrawableIds.anim_data0l;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 1:
                resourceId = DrawableIds.anim_data0o;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 2:
            case 3:
                resourceId = DrawableIds.anim_data13g;
                drawableBaseName = getResourceBaseName(resourceId, 3 /*length of suffix*/);
                break;
            }
            gravity = 8; // bottom
            // With thresholds 4 and 9, frame 2 is looked up as base+"2"+lowSuffix, frame 6 as
            // base+"6", and frame 11 as base+"11"+highSuffix.
            frameCount = 14;
            lowFrameThreshold = 4;
            highFrameThreshold = 9;
            break;

        case 2:
            switch (initialState) {
            case 0:
                resourceId = DrawableIds.anim_battery0l;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 1:
                resourceId = DrawableIds.anim_battery0o;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 2:
            case 3:
                resourceId = DrawableIds.anim_battery13g;
                drawableBaseName = getResourceBaseName(resourceId, 3 /*length of suffix*/);
                break;
            }
            gravity = 8; // bottom
            frameCount = 14;
            lowFrameThreshold = 4;
            highFrameThreshold = 9;
            break;
        case 1:
            switch (initialState) {
            case 0:
                resourceId = DrawableIds.anim_optimize0l;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 1:
                resourceId = DrawableIds.anim_optimize0o;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 2:
            case 3:
                resourceId = DrawableIds.anim_optimize14g;
                drawableBaseName = getResourceBaseName(resourceId, 3 /*length of suffix*/);
                break;
            }
            gravity = 0; // centered
            frameCount = 15;
            lowFrameThreshold = 5;
            highFrameThreshold = 9;
            break;
        case 3:
            switch (initialState) {
            case 0:
                resourceId = DrawableIds.anim_storage0l;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 1:
                resourceId = DrawableIds.anim_storage0o;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 2:
            case 3:
                resourceId = DrawableIds.anim_storage15g;
                drawableBaseName = getResourceBaseName(resourceId, 3 /*length of suffix*/);
                break;
            }
            gravity = 8; // bottom
            frameCount = 16;
            lowFrameThreshold = 4;
            highFrameThreshold = 10;
            break;
        case 5:
            switch (initialState) {
            case 0:
                resourceId = DrawableIds.anim_privacy_0l;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 1:
                resourceId = DrawableIds.anim_privacy_0o;
                drawableBaseName = getResourceBaseName(resourceId, 2 /*length of suffix*/);
                break;
            case 2:
            case 3:
                resourceId = DrawableIds.anim_privacy_11g;
                drawableBaseName = getResourceBaseName(resourceId, 3 /*length of suffix*/);
                break;
            }
            gravity = 4; // top
            frameCount = 12;
            lowFrameThreshold = 4;
            highFrameThreshold = 7;
            break;
        }

        // Only the bounds are decoded here, to learn the image size.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inScaled false disables density scaling, so the out fields hold the stored pixel size.
        // inJustDecodeBounds makes decodeFrame return null while filling outWidth and outHeight.
        opt.inSampleSize = 1;
        opt.inScaled = false;
        opt.inJustDecodeBounds = true;
        decodeFrame(resourceId, opt);
        imageWidth = opt.outWidth;
        imageHeight = opt.outHeight;

        // Set the colors based on initial state.
        displayState = initialState;
        // States 2 and 3 share suffix "o" with state 1 but differ in color. Values outside 0 to 3
        // keep the previous stateColor and lowSuffix.
        switch (displayState) {
        case 0:
            stateColor = getContext().getResources().getColor(ColorResources.card_state_low);
            lowSuffix = "l";
            break;

        case 1:
            stateColor = getContext().getResources().getColor(ColorResources.card_state_ok);
            lowSuffix = "o";
            break;

        case 2:
            stateColor = getContext().getResources().getColor(ColorResources.card_state_good);
            lowSuffix = "o";
            break;
        case 3:
            stateColor = getContext().getResources().getColor(ColorResources.card_promotional);
            lowSuffix = "o";
            break;
        }
        backgroundColor = stateColor;

        // Layout is computed here as well as in onSizeChanged, because the view may already be
        // sized when the category changes. Before the first layout getWidth() is 0, so this
        // returns without effect.
        computeLayout();

        // animationState returns to INITIAL. The old thread gets terminate() before the field is
        // overwritten by a fresh thread, and startAnimation is called on that thread at once.
        animationState = STATE_INITIAL;
        if (animationThread != null) {
            animationThread.terminate();
        }
        animationThread = new CardAnimationThread(this);
        animationThread.startAnimation();
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setFrameDuration(int duration_ms) {
        frameDuration = duration_ms;
    }

    public void startAnimation() {

        LogHelper.log("UI", 1, "CardAnimationView: start animation");
        // State becomes RUNNING before the thread check below, then resumeAnimation is called on
        // the thread.
        animationState = STATE_RUNNING;

        // setAnimationCategory must run first, because it creates the thread. After
        // onDetachedFromWindow the thread is gone again, so it must be called again.
        if (animationThread == null) {
            throw new RuntimeException("You must call setAnimationCategory() before calling this method.");
        }

        animationThread.resumeAnimation();
    }

    public int getAnimationState() {
        return animationState;
    }

    /**
     * Stop the animation.  Tell the thread to start animating back towards the final frame and color.
     */
    public void stopAnimation(int endState) {

        LogHelper.log("UI", 1, "CardAnimationView: stop animation with final state = " + endState);
        // States 0 and 1 use highSuffix "o"; states 2 and 3 use "g". Other values keep the
        // previous finalColor and highSuffix.
        stopState = endState;
        switch (stopState) {
        case 0:
            finalColor = getContext().getResources().getColor(ColorResources.card_state_low);
            highSuffix = "o";
            break;

        case 1:
            finalColor = getContext().getResources().getColor(ColorResources.card_state_ok);
            highSuffix = "o";
            break;

        case 2:
            finalColor = getContext().getResources().getColor(ColorResources.card_state_good);
            highSuffix = "g";
            break;
        case 3:
            finalColor = getContext().getResources().getColor(ColorResources.card_promotional);
            highSuffix = "g";
            break;
        }

        // STATE_STOPPING remains only while a thread exists whose lifecycle is not Destroyed.
        // Otherwise the branch below jumps to FINISHED, for example after onDetachedFromWindow has
        // nulled the thread.
        animationState = STATE_STOPPING;

        // If the animation thread is not running, finish immediately.
        if(null == animationThread || (LifecycleState.Destroyed == animationThread.getLifecycleState())){
            animationState = STATE_FINISHED;
            backgroundColor = finalColor;
            if (completionListener != null) {
                LogHelper.log("UI", 1, "CardAnimationView: Calling animation completed listener immediately as thread is not running");
                // postInvalidate may be called off the UI thread and queues a redraw with
                // finalColor. Any exception from the listener is logged and swallowed, so
                // stopAnimation still returns normally.
                postInvalidate();
                try{
                    completionListener.onAnimationCompleted(this);
                }catch(Exception excp){
                    LogHelper.logException("UI", 5, "CardAnimationView: Error in calling animation completed listener", excp);
                }
            }
        }
    }

    /**
     * Reinitialize the animation of the current category with the given initial state.
     */
    public void setInitialState(int initialState) {
        // Rebuilds the stored category, which also terminates and restarts the thread. If
        // setAnimationCategory never ran, category is 0, which selects the default set.
        setAnimationCategory(category, initialState, false);
    }

    /**
     * Immediately change from the existing state to the newly provided state.
     */
    public void setStateImmediately(int state) {
        LogHelper.log("UI", 1, "CardAnimationView: Immediately change state to " + state);
        // Unlike setAnimationCategory, this changes only the color: the frame set, suffixes and
        // thread stay as they are. postInvalidate lets it run off the UI thread.
        displayState = state;
        switch (displayState) {
        case 0:
            stateColor = getContext().getResources().getColor(ColorResources.card_state_low);
            break;

        case 1:
            stateColor = getContext().getResources().getColor(ColorResources.card_state_ok);
            break;

        case 2:
            stateColor = getContext().getResources().getColor(ColorResources.card_state_good);
            break;
        case 3:
            stateColor = getContext().getResources().getColor(ColorResources.card_promotional);
            break;
        }
        backgroundColor = stateColor;
        postInvalidate();
    }

    public void setAnimationCompletedListener(AnimationListener completionListener, long param) {
        // Replaces any earlier listener; null turns off the immediate callback in stopAnimation.
        this.completionListener = completionListener;
        this.listenerParam = param;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {

        LogHelper.log("UI", 1, "CardAnimationView: on size changed=" + imageWidth + "," + imageHeight);

        // Skips layout until an image size is known. By the time this runs, getWidth() and
        // getHeight() already return the new size that computeLayout reads.
        if (imageWidth!=0) {
            computeLayout();
        }
    }

    private void computeLayout() {
        if (getWidth() != 0 && imageWidth != 0) {

            // Scale the image to cover the whole view (centerCrop), while preserving aspect ratio.
            float cWidth = getWidth();
            float cHeight= getHeight();
            float iWidth = imageWidth;
            float iHeight = imageHeight;
            // The larger ratio makes the scaled image cover both dimensions. For a 400x200 view
            // and a 100x100 image, scale = max(2, 4) = 4, giving 400x400, offsetX 0 and offsetY
            // -100. Gravity 8 moves offsetY to -200; gravity 4 moves it to 0.
            scale = Math.max(cHeight / iHeight, cWidth / iWidth);
            float scaledW = iWidth * scale;
            float scaledH = iHeight * scale;
            offsetX = (cWidth - scaledW) / 2.0f;
            offsetY = (cHeight - scaledH) / 2.0f;

            // Adjust offset based on gravity
            if ((gravity & 1) != 0) {
                offsetX = 0.0f;
            } else if ((gravity & 2) != 0) {
                offsetX = cWidth - scaledW;
            }

            if ((gravity & 4) != 0) {
                offsetY = 0.0f;
            } else if ((gravity & 8) != 0) {
                offsetY = cHeight - scaledH;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill the background color
        canvas.drawColor(backgroundColor);
        if (bitmap != null) {
            // Translate comes before scale, so the offsets are in view pixels while the bitmap is
            // drawn at its own size times scale.
            canvas.translate(offsetX, offsetY);
            canvas.scale(scale, scale);
            paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    /**
     * Calculate the resource base name, which is later used to look up the resource id of a
     * particular frame. The base name is the fully qualified resource name
     * (package:type/entry) without its last lastCharactersToCut characters. The full name of
     * a frame is built by appending the frame index and a suffix.
     *
     * @param resourceId id of the resource whose name is used
     * @param lastCharactersToCut number of characters removed from the end of the name
     * @return the base name, or null in edit mode
     */
    private String getResourceBaseName(int resourceId, int lastCharactersToCut) {

        String originalResourceName = null;

        if (!isInEditMode()) {
            // Android resource names have the form package:type/entry, so the cut removes
            // characters from the end of the entry. A cut longer than the name would make
            // substring throw.
            originalResourceName = getResources().getResourceName(resourceId);
            String baseResourceName = originalResourceName.substring(0, originalResourceName.length()
                    - lastCharactersToCut);
            originalResourceName = baseResourceName;
        }
        return originalResourceName;
    }

    private int getDrawableResourceId(int frameIndex) {

        int resourceId = 0;

        // Both thresholds are exclusive: only indices strictly below or above them get a suffix.
        if (drawableBaseName != null) {
            String countAndSuffix = "";
            if (frameIndex < lowFrameThreshold) {
                countAndSuffix = lowSuffix;
            } else if (frameIndex > highFrameThreshold) {
                countAndSuffix =  highSuffix;
            }

            // getIdentifier with null type and package accepts this fully qualified name, and
            // returns 0 when no such resource exists.
            resourceId = getContext().getResources().
                    getIdentifier(drawableBaseName + frameIndex + countAndSuffix, null, null);
            if (resourceId == 0) {
                LogHelper.log("UI", 5, "CardAnimationView: error inflating drawable with name=" + (drawableBaseName + frameIndex + countAndSuffix));
            }
        } else {
            LogHelper.log("UI", 1, "CardAnimationView: Drawable name is null in getFrawable res id");
        }
        return resourceId;
    }

    /**
     * Loads the frame with the given index.
     * @param frameIndex The index of frame to be loaded.
     * @return Bitmap corresponding to given index frame.
     */
    Bitmap loadFrame(int frameIndex, BitmapFactory.Options opt) {
        // A failed lookup gives id 0, which decodeFrame turns into a null bitmap rather than an
        // exception.
        int resourceId = getDrawableResourceId(frameIndex);

        LogHelper.log("UI", 1, "CardAnimationView: inflating drawable with id = " + resourceId);
        return decodeFrame(resourceId, opt);
    }

    final Bitmap decodeFrame(int resourceId, BitmapFactory.Options opt) {
        Bitmap bitmap = null;
        // Returns null for id 0, after an OutOfMemoryError, and when opt asks only for bounds, so
        // callers must handle null.
        if (resourceId != 0) {
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), resourceId, opt);
            } catch (OutOfMemoryError excp) {
                LogHelper.logException("UI", 5, "CardAnimationView: Failed to create bitmap", excp);
            }
        } else {
            LogHelper.log("UI", 1, "CardAnimationView: drawable resource id is 0. Cannot inflate drawable with res id 0.");
        }
        return bitmap;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Any visibility other than VISIBLE, such as INVISIBLE or GONE, calls pause(); with no
        // thread, nothing happens.
        if (animationThread != null) {
            if (visibility == View.VISIBLE) {
                LogHelper.log("UI", 5, "CardAnimationView: Window visible. Resuming thread.");
                animationThread.resumeAnimation();
            } else {
                LogHelper.log("UI", 5, "CardAnimationView: Window invisible. Pausing thread.");
                animationThread.pause();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        LogHelper.log("UI", 5, "CardAnimationView: Detached from window");

        if (animationThread != null) {
            LogHelper.log("UI", 5, "CardAnimationView: Stopping Animtion thread");
            // The field is cleared after terminate(), so startAnimation throws and stopAnimation
            // finishes at once until setAnimationCategory creates a new thread.
            animationThread.terminate();
            animationThread = null;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Only forwards to View; the thread reacts to window visibility and screen state, not to
        // this callback.
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        if (animationThread != null) {
            // 1 is View.SCREEN_STATE_ON; any other value calls pause() on the thread.
            if (1 == screenState) {
                LogHelper.log("UI", 1, "CardAnimationView: Screen state on");
                animationThread.resumeAnimation();
            } else {
                LogHelper.log("UI", 1, "CardAnimationView: Screen state off");
                animationThread.pause();
            }
        }
    }
}
