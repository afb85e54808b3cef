/*
 * Runs a four-page walkthrough whose pages are layered frame views moved by 500 ms translate
 * animations. Next clicks and the swipe listeners attached to each frame call the step methods.
 * Every step method does nothing while isAnimating is true, and the AnimationListener each one
 * passes carries the walkthrough on once the slide ends. slideView moves a view out by its own
 * size and slideViewByOffsets moves one in between pixel offsets. currentPage picks the step a
 * Next click triggers. The id intent extra decides whether the statistics opt-in appears and
 * whether ScrLauncher opens on exit, and the checkbox state is saved through SettingsFacade when
 * the user leaves with Skip or Get Started.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseFragmentActivity;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.DrawableResources;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.ResourceIds;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.views.PageIndicator;
import com.bratavio.platform.alerts.SettingsFacade;

/**
 * 
 * Walkthrough screen that pages through the app's feature frames.
 * 
 */
public class ScrWalkThrough extends BaseFragmentActivity implements View.OnClickListener {
    
    /**
     * Pixel size of a dimension resource, read once when the class initialises, through the
     * application context. isOverlapping adds it to the page indicator's top edge.
     */
    private static final int pageIndicatorTolerance = (int)ApplicationManager.getAppContext().getResources().getDimension(ResourceIds.walkthrough_page_indicator_tolerance);
    
    private View                firstFrameTitle;
    View                        firstFrameDescription;
    private View                secondFrameTitle;
    View                        secondFrameDescription;
    private View                thirdFrameTitle;
    View                        thirdFrameDescription;
    /**
     * The left edge of its drawing rect is the x offset where layout 2a stops when it slides in.
     */
    private View mobileImage = null;
    View                        firstFrame  = null;
    ImageView                   firstFrameImage = null;
    
    View                        secondFrame        = null;
    ImageView                   secondFrameImage2b = null;
    View                        thirdFrame         = null;
    ImageView                   thirdFrameImage    = null;
    private View                fourthFrame        = null;
    private ImageView           fourthFrameImage   = null;

    /**
     * Its visibility decides which branch showSecondFrame and goBackFrame take.
     */
    View                        secondFrame2a      = null;
    ImageView                   secondFrameImage2a = null;

    /**
     * Its visibility guards fadeOutFourthFrame: once that method sets it INVISIBLE, later calls do
     * nothing.
     */
    View                        fourthFrameBackground   = null;
    View fourthFrameButtonLayout = null;
    
    View                        statsLayout;
    private CheckBox            statisticsCheckBox;
    
    Button skipButton;
    Button nextButton;
    Button getStartedButton;

    private TextView statsText;
    /**
     * Step methods start no animation while this is true, so a click or swipe during a running
     * slide is ignored.
     */
    boolean isAnimating = false;
    PageIndicator pageIndicator;

    /**
     * Values 0 to 2 choose what a Next click does in onClick; any other value makes Next do
     * nothing.
     */
    int currentPage = 0;

    /**
     * A value of 0 hides the statistics opt-in. A positive value makes Skip and Get Started open
     * ScrLauncher before finishing. A negative value shows the opt-in but launches nothing.
     */
    private int startId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.walkthrough_base_layout);

        if (getIntent() != null) {
            // getIntExtra returns the default 0 when the id extra is absent.
            startId = (int)getIntent().getIntExtra("id", 0);
        }

        // First we will initialize all the Objects related to presence of image for Walkthrough.
        firstFrame = findViewById(ViewIds.ll_first_frame);
        // Each image is looked up inside its own frame rather than in the whole layout.
        firstFrameImage = (ImageView)firstFrame.findViewById(ViewIds.iv_first_frame);
        secondFrame = findViewById(ViewIds.ll_second_frame);
        secondFrameImage2b = (ImageView)secondFrame.findViewById(ViewIds.iv_second_frame_2b);
        secondFrame2a = findViewById(ViewIds.ll_second_frame_2a);
        secondFrameImage2a = (ImageView)secondFrame2a.findViewById(ViewIds.iv_second_frame_2a);
        thirdFrame = findViewById(ViewIds.ll_third_frame);
        thirdFrameImage = (ImageView)thirdFrame.findViewById(ViewIds.iv_third_frame);
        fourthFrame = findViewById(ViewIds.ll_fourth_frame);
        fourthFrameImage = (ImageView)fourthFrame.findViewById(ViewIds.iv_fourth_frame);
        fourthFrameButtonLayout = findViewById(ViewIds.Rl_fourth_frame_button);
        fourthFrameBackground = findViewById(ViewIds.fourth_frame_background);
        statsLayout = findViewById(ViewIds.vg_stat);
        skipButton = (Button)findViewById(ViewIds.btnSkip);
        nextButton = (Button)findViewById(ViewIds.btnNext);
        getStartedButton = (Button)findViewById(ViewIds.btnGetStarted);
        
        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getStartedButton.setOnClickListener(this);
        
        mobileImage = findViewById(ViewIds.iv_mobile_image);
        
        pageIndicator = (PageIndicator)findViewById(ViewIds.pageIndicator);
        // The indicator has four pages, matching the four frames, and starts on the first.
        pageIndicator.setPageCount(4);
        pageIndicator.setCurrentPage(0);
        pageIndicator.invalidate();

        statsText = (TextView)findViewById(ViewIds.tv_stat);

        statisticsCheckBox = (CheckBox)findViewById(ViewIds.cb_statistics);
        // The checkbox starts from the stored setting, so leaving without touching it saves the
        // same value back.
        statisticsCheckBox.setChecked(SettingsFacade.isApplicationStatisticsEnabled());

        if (startId == 0) {
            // GONE removes the opt-in row from the layout, and no click listeners are attached to
            // it in this case.
            statsText.setVisibility(View.GONE);
            statisticsCheckBox.setVisibility(View.GONE);
        } else {
            statisticsCheckBox.setOnClickListener(this);
            statsText.setOnClickListener(this);
        }

        /*
         * Title and description views of each frame; their visibility is toggled by
         * hideFrameText and showFrameText.
         */
        firstFrameTitle = findViewById(ViewIds.ll_first_frame_tv_title);
        firstFrameDescription = findViewById(ViewIds.ll_first_frame_tv_description);
        secondFrameTitle = findViewById(ViewIds.ll_second_frame_tv_title);
        secondFrameDescription = findViewById(ViewIds.ll_second_frame_tv_description);
        thirdFrameTitle = findViewById(ViewIds.ll_third_frame_tv_title);
        thirdFrameDescription = findViewById(ViewIds.ll_third_frame_tv_description);

        Rect pageIndicatorRect = new Rect();
        Rect descriptionRect = new Rect();
        pageIndicator.getDrawingRect(pageIndicatorRect);
        firstFrameDescription.getDrawingRect(descriptionRect);

        /* Registering all the frames with appropriate ontouch listeners */
        firstFrame.setOnTouchListener(new FirstFrameSwipeListener(this, this));
        secondFrame.setOnTouchListener(new SecondFrameSwipeListener(this, this));
        thirdFrame.setOnTouchListener(new ThirdFrameSwipeListener(this, this));
        fourthFrame.setOnTouchListener(new FourthFrameSwipeListener(this, this));
    }

    // Hides the first frame's text when it overlaps the page indicator.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The check waits for focus because views have measured positions by then; in onCreate
        // getTop and getBottom still return 0.
        if (hasFocus) {
            if (isOverlapping(firstFrameDescription, pageIndicator)) {
                hideFrameText(0);
            } else {
                showFrameText(0);
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Dropping the drawables stops the views from holding on to the walkthrough bitmaps after
        // the activity ends.
        clearBackground(fourthFrameBackground);
        clearImage(firstFrameImage);
        clearImage(secondFrameImage2b);
        clearImage(secondFrameImage2a);
        clearImage(thirdFrameImage);
        clearImage(fourthFrameImage);
    }   

    /**
     * This function makes the appropriate Text box in the frame invisible.
     * 
     * @param index : for which frame text box of Frames are to hidden.
     */
    final void hideFrameText(int index) {
        // Indexes outside 0–2 change nothing; the fourth frame has no text to toggle. INVISIBLE
        // keeps the views' space, so the layout does not shift.
        switch (index) {
            case 0:           
                firstFrameTitle.setVisibility(View.INVISIBLE);
                firstFrameDescription.setVisibility(View.INVISIBLE);
                break;
            case 1:
                secondFrameTitle.setVisibility(View.INVISIBLE);
                secondFrameDescription.setVisibility(View.INVISIBLE);
                break;
            case 2:
                thirdFrameTitle.setVisibility(View.INVISIBLE);
                thirdFrameDescription.setVisibility(View.INVISIBLE);
                break;
        }
    }
    
    /**
     * This function makes the appropriate Text box in the frame visible.
     * 
     * @param index : for which frame text box of Frames are to shown.
     */
    final void showFrameText(int index) {
        switch (index) {
            case 0:
                firstFrameTitle.setVisibility(View.VISIBLE);
                firstFrameDescription.setVisibility(View.VISIBLE);
                break;
            case 1:
                secondFrameTitle.setVisibility(View.VISIBLE);
                secondFrameDescription.setVisibility(View.VISIBLE);
                break;
            case 2:
                thirdFrameTitle.setVisibility(View.VISIBLE);
                thirdFrameDescription.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    boolean isOverlapping(View view1, View view2) {
        // Only view1's bottom and view2's top are compared, each in its parent's coordinates. For
        // example, with the indicator top at 900, a tolerance of 20 and a description bottom at
        // 930, 920 <= 930 gives true.
        if((view2.getTop() + pageIndicatorTolerance) <= view1.getBottom()) {
            return true;
        }

        return false;
    }
    
    void clearImage(ImageView imageView) {
        // Clearing the drawable releases the bitmap, and the drawing cache is discarded as well.
        imageView.setImageDrawable(null);
        imageView.destroyDrawingCache();
    }
    
    private void clearBackground(View view) {
        // Resource id 0 removes the background drawable.
        view.setBackgroundResource(0);
        view.destroyDrawingCache();
    }

    /**
     * Click handler for the walkthrough buttons and the statistics text
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btnNext) {
            if (currentPage == 0) //If next button is clicked on first page
            {
                // Which page follows is decided by the listener that slideOutFirstFrame attaches,
                // not here.
                slideOutFirstFrame();
            } else if (currentPage == 1) //If next button is clicked on second page
            {
                // On page 1, the first call to showSecondFrame reveals layout 2a, and a later call
                // slides 2a out to the left.
                showSecondFrame();
            } else if (currentPage == 2) //If next button is clicked on 3rd page
            {
                showFourthFrame();
            }
        } else if (v.getId() == ViewIds.btnSkip) //If skip button
        {
            // Skip and Get Started behave the same way: they save the checkbox state, open
            // ScrLauncher only when startId is positive, then finish this screen.
            SettingsFacade.setApplicationStatisticsEnabled(statisticsCheckBox.isChecked());
            if (startId > 0) {
                startActivity(new Intent(this, ScrLauncher.class));
            }

            finish();
        } else if (v.getId() == ViewIds.btnGetStarted) //If "Get Started" button is clicked
        {
            SettingsFacade.setApplicationStatisticsEnabled(statisticsCheckBox.isChecked());
            if (startId > 0) {
                startActivity(new Intent(this, ScrLauncher.class));
            }

            finish();
        } else if (v.getId() == statsText.getId()) {
            // Shows a dialog with a title, the statistics explanation and an OK button that has no
            // listener attached.
            final BaseDialogFragment builder = new BaseDialogFragment();
            builder.setTitle((CharSequence) getString(StringResources.title_dlg_app_stat));
            builder.setDescription(getString(StringResources.msg_stats_info));
            builder.setPositiveButton(getString(StringResources.btn_ok), null);

            showDialogFragment(builder, null);
        }

    }

    /**
     * This function takes care of event handing and view manipulations when, first page of walk through
     * is
     * swiped to LEFT (moved to Second page)
     */
    final void slideOutFirstFrame() {
        if (!isAnimating) {
            // Moves the first frame left by its own width, and AdvanceWalkThroughListener receives
            // the animation events.
            slideView(firstFrame, SlideDirection.RIGHT_TO_LEFT, new AdvanceWalkThroughListener(this));
        }
    }

    /**
     * This function makes the layout containing 2a layout as visible. It also switches the views when
     * 2nd
     * page
     * of walk through is swiped to LEFT (moved to the next page).
     */
    final void showSecondFrame() {
        if (!isAnimating) {
            Rect rect = new Rect();
            // Only rect.left is used, as the x offset where layout 2a stops.
            mobileImage.getDrawingRect(rect);
            // showing 2a if user has swiped to 2
            if (secondFrame2a.getVisibility() != View.VISIBLE) {
                secondFrameImage2a.setImageResource (DrawableResources.walkthrough_2a);
                secondFrame2a.setVisibility(View.VISIBLE);
                // Layout 2a slides in from one screen width to the right to the mobile image's
                // left offset, with no vertical movement.
                slideViewByOffsets(secondFrame2a, new WalkThroughStartAnimationListener(this), getScreenWidth(),
                		rect.left, 0, 0);
            } else {
                // Once 2a is visible, a further call slides it left by its width and passes the
                // rect to the swap listener.
                slideView(secondFrame2a, SlideDirection.RIGHT_TO_LEFT, new ImageSwapAnimationListener(this,
                		rect));
            }
        }
    }

    /**
     * Moves the walkthrough back from the second page.
     */
    final void goBackFrame() {
        if (!isAnimating) {
            // When layout 2a is showing, going back removes 2a first; the second frame itself
            // slides right only when 2a is not visible.
            if (secondFrame2a.getVisibility() == View.VISIBLE) {
                slideView(secondFrame2a, SlideDirection.LEFT_TO_RIGHT, new WalkThroughPageOneListener(this));
            } else {
                slideView(secondFrame, SlideDirection.LEFT_TO_RIGHT, new RewindWalkThroughListener(this));
            }
        }
    }

    /**
     * This function shows the fourth frame and slides it in from the right edge of the screen.
     */
    final void showFourthFrame () {
        if (!isAnimating) {
        	// The image is loaded only when the frame is about to show; onDestroy releases it.
        	fourthFrameImage.setImageResource (DrawableResources.walkthrough_4);
            fourthFrame.setVisibility(View.VISIBLE);
            getStartedButton.setVisibility(View.GONE);
            // The frame slides in from one screen width to the right to offset 0; for example, on
            // a 1080-px-wide display it moves from 1080 to 0.
            slideViewByOffsets(fourthFrame, new WalkThroughFadeAnimationListener(this), getScreenWidth(), 0, 0, 0);
        }
    }

    /**
     * Slide the third frame out vertically (from bottom to top).
     */
    final void slideOutThirdFrame() {
        if (!isAnimating) {
            slideView(thirdFrame, SlideDirection.BOTTOM_TO_TOP, new WalkThroughSlideInListener(this));
        }
    }

    /**
     * This function takes care of event handing and view manipulations when, fourth page of walk
     * through is
     * swiped back (moved to third page)
     */
    final void fadeOutFourthFrame () {
        // The background's visibility acts as a guard: the first call hides it, so later calls
        // return without animating until it is made visible again.
        if (!isAnimating && fourthFrameBackground.getVisibility() != View.INVISIBLE) {
            fourthFrameBackground.setVisibility(View.INVISIBLE);
            clearBackground(fourthFrameBackground);

        	// The third frame's image is loaded before the fourth frame slides off to the right.
        	thirdFrameImage.setImageResource (DrawableResources.walkthrough_3);

            slideView(fourthFrame, SlideDirection.LEFT_TO_RIGHT, new WalkThroughSlideAnimationListener(this));
        }
    }

    /**
     * Moves a view by its own width or height in the given direction over 500 ms; for example, a
     * 720-px-wide frame moving RIGHT_TO_LEFT goes from x 0 to -720. The caller's listener is
     * wrapped with the view in HideViewAnimationListener. A direction that matches no branch, such
     * as null, leaves animation null, and setDuration then throws a NullPointerException. A view
     * that has not been laid out yet has size 0 and does not move.
     */
    final void slideView(View view, SlideDirection direction, Animation.AnimationListener listener) {
        TranslateAnimation animation = null;

        if (SlideDirection.LEFT_TO_RIGHT == direction) {
            animation = new TranslateAnimation(0, view.getWidth(), 0, 0);
        } else if (SlideDirection.RIGHT_TO_LEFT == direction) {
            animation = new TranslateAnimation(0, -1*view.getWidth(), 0, 0);
        } else if (SlideDirection.TOP_TO_BOTTOM == direction) {
            animation = new TranslateAnimation(0, 0, 0, view.getHeight());
        } else if (SlideDirection.BOTTOM_TO_TOP == direction) {
            animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
        }

        animation.setDuration(500);
        animation.setAnimationListener(new HideViewAnimationListener(this, listener, view));

        view.startAnimation(animation);
    }

    /**
     * Offsets are pixel deltas from the view's laid-out position, which is the absolute form of
     * TranslateAnimation. The run takes 500 ms, and the caller's listener is wrapped with the view
     * in ShowViewAnimationListener.
     */
    final void slideViewByOffsets(View view, Animation.AnimationListener listener, int fromXOffset, int toXOffset,
    			int fromYOffset, int toYOffset) {
        TranslateAnimation animation = new TranslateAnimation (fromXOffset, toXOffset, fromYOffset, toYOffset);
        animation.setDuration(500);
        animation.setAnimationListener(new ShowViewAnimationListener(this, view, listener));
        
        view.startAnimation(animation);        
    }
    
	/**
	 * Reads the default display's current width in pixels at every call, so the value follows the
	 * current display metrics.
	 */
	final int getScreenWidth() {
		DisplayMetrics displayMetrics = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		
		return width;		
	}
	
	/**
	 * Works like getScreenWidth but returns the display height in pixels.
	 */
	final int getScreenHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics ();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		
		return height;
	}
}
