package com.bratavio.platform.optimization.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.optimization.DrawableIds;
import com.bratavio.platform.optimization.LayoutIds;
import com.bratavio.platform.optimization.ViewIds;

/**
 * OptAnimationImageView animates in this following order
 * 0. static
 * 1. start 
 * 2. loop(2-11)
 * 3. end(12-18)
 */
public class OptAnimationImageView extends View {

	/**
	 * Taken from the non-reversed final frame in init, so onMeasure asks for the same size in both
	 * directions.
	 */
	private int frameWidth;
	/**
	 * Reversed end frames are shifted left by how much wider they are than this loop frame width.
	 */
	private int loopFrameWidth;
	private int frameHeight;

	private boolean reverse;
	private boolean animating;

	private int[] frameResources;

	private AnimationEndListener endListener = null;

	/**
	 * init resets this to 0. onDraw advances it before drawing, so after start the first frame
	 * shown is index 1.
	 */
	private int frameIndex = -1;
	private String[] resultTexts;

	/**
	 * Stays null until start. While null, onDraw schedules no further frames, though any redraw
	 * still advances the index.
	 */
	private AnimationState state = null;

	private int positionX;
	private int positionY;

	public OptAnimationImageView(Context context) {
		super(context);
	}

	public OptAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptAnimationImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 
	 * @param isReverse
	 *            Whether the reversed final frames are used
	 * @param xInPixels
	 *            The x position in pixels
	 * @param yInPixels
	 *            The y position in pixels
	 */
	public void init(Context context, boolean isReverse, int xInPixels,
			int yInPixels) {
		// Must run before the view first draws, because onDraw reads frameResources with no null
		// check. Only indices 16-18 depend on isReverse.
		frameIndex = 0;
		frameResources = new int[19];

		// Static view
		frameResources[0] = DrawableIds.icon_static_state;

		// Start Frames
		frameResources[1] = DrawableIds.icon_start_f1;

		// Loop frames
		frameResources[2] = DrawableIds.icon_loop_f2_12;
		frameResources[3] = DrawableIds.icon_loop_f3;
		frameResources[4] = DrawableIds.icon_loop_f4;
		frameResources[5] = DrawableIds.icon_loop_f5;
		frameResources[6] = DrawableIds.icon_loop_f6;
		frameResources[7] = DrawableIds.icon_loop_f7;
		frameResources[8] = DrawableIds.icon_loop_f8;
		frameResources[9] = DrawableIds.icon_loop_f9;
		frameResources[10] = DrawableIds.icon_loop_f10;
		frameResources[11] = DrawableIds.icon_loop_f11;

		// End frames
		frameResources[12] = DrawableIds.icon_end_f13;
		frameResources[13] = DrawableIds.icon_end_f14_16;
		frameResources[14] = DrawableIds.icon_end_f15;
		frameResources[15] = DrawableIds.icon_end_f14_16;

		// Final frames
		this.reverse = isReverse;
		if (this.reverse)
			frameResources[16] = DrawableIds.icon_end_f17_reverse;
		else
			frameResources[16] = DrawableIds.icon_end_f17;

		if (this.reverse)
			frameResources[17] = DrawableIds.icon_end_f18_reverse;
		else
			frameResources[17] = DrawableIds.icon_end_f18;

		if (this.reverse)
			frameResources[18] = DrawableIds.icon_end_f19_reverse;
		else
			frameResources[18] = DrawableIds.icon_end_f19;

		this.positionX = xInPixels;
		this.positionY = yInPixels;

		{
			// Get width of final frame to be the frame width
			Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(),
					DrawableIds.icon_end_f19);
			frameWidth = tmpBitmap.getWidth();
			frameHeight = tmpBitmap.getHeight();
			// These bitmaps are decoded only to read their sizes.
			tmpBitmap.recycle();
			
			// Also get the width of one of the loop images
			tmpBitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.icon_loop_f2_12);
			loopFrameWidth = tmpBitmap.getWidth();
			tmpBitmap.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode())
			return;

		// The index advances on every draw in any state and is clamped to 18 once it passes the
		// end.
		int drawIndex = frameIndex;
		if (frameIndex < frameResources.length) {
			frameIndex = frameIndex + 1;
			drawIndex = frameIndex;
		}

		// Past the last frame, keep drawing the final one
		if (frameIndex >= frameResources.length)
			drawIndex = frameResources.length - 1;

		// Decode bitmap for frame
		Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(),
				frameResources[drawIndex]);

		// If at the final frame, then show the results
		if (drawIndex == 18 && resultTexts != null) {

			// Frame 18 gets the result texts drawn into it once showResult has supplied them.
			Bitmap textBitmap = renderResultFrame(getContext(), tmpBitmap,
					LayoutIds.icon_result_text_layout);
			canvas.drawBitmap(textBitmap, positionX - frameOffset(drawIndex), positionY, null);

			// Clean up
			textBitmap.recycle();
		} else
			// Draw the frame
			canvas.drawBitmap(tmpBitmap, positionX - frameOffset(drawIndex), positionY, null);

		// Clean up
		tmpBitmap.recycle();

		if (state == AnimationState.LOOP) {
			// onDraw increments before drawing, so after this reset the next frame shown is 3.
			// Later passes therefore repeat 3 through 11.
			if (frameIndex == 11)
				frameIndex = 2;
			postInvalidateDelayed(60);
		}

		else if (state == AnimationState.END) {
			// Frame 18 is drawn twice: once at index 18 and once clamped from 19. The listener
			// fires after the second draw, and fires again on any later redraw while the state is
			// still END.
			if (frameIndex < frameResources.length) {
				postInvalidateDelayed(60);
			} else if (frameIndex >= frameResources.length) {
				animating = false;
				if (endListener != null)
					endListener.onAnimationEnd();
			}
		}
	}

	/**
	 * The right edge of a reversed end frame stays on the loop frame's right edge. For example, a
	 * 150 px frame against a 100 px loop frame is drawn at positionX - 50. The bitmap is decoded
	 * on every call.
	 */
	private int frameOffset(int frameIndex) {
		if (!reverse)
			return 0;

		if(frameIndex < 12)
			return 0;
		
		Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), frameResources[frameIndex]);		
		int offset = tmpBitmap.getWidth() - loopFrameWidth;
		tmpBitmap.recycle();
		
		return offset;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both are 0 until init runs.
		int desiredWidth = frameWidth;
		int desiredHeight = frameHeight;

		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Measure width
		if (widthMode == View.MeasureSpec.EXACTLY) {
			// Must be this size
			width = widthSize;
		} else if (widthMode == View.MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			// Be whatever you want
			width = desiredWidth;
		}

		// Measure height
		if (heightMode == View.MeasureSpec.EXACTLY) {
			// Must be this size
			height = heightSize;
		} else if (heightMode == View.MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			height = Math.min(desiredHeight, heightSize);
		} else {
			// Be whatever you want
			height = desiredHeight;
		}

		// MUST CALL THIS
		setMeasuredDimension(width, height);
	}

	/**
	 * Replays from the first frame. The loop keeps itself going by reposting from onDraw.
	 */
	public void start() {
		state = AnimationState.START;
		frameIndex = 0;
		animating = true;
		// START is replaced at once, so onDraw only ever sees LOOP, END or null.
		setLoopState();
		postInvalidateDelayed(60);
	}

	private void setLoopState() {
		state = AnimationState.LOOP;
	}

	/**
	 * This only switches the state, and the running loop continues from its current index through
	 * 12-18. texts needs at least two entries, which are read when frame 18 is rendered.
	 */
	public void showResult(String[] texts, AnimationEndListener listener) {
		endListener = listener;
		resultTexts = texts;
		state = AnimationState.END;
	}

	private Bitmap renderResultFrame(Context context, Bitmap inputBitmap,
			int layoutId) {
		int width = inputBitmap.getWidth();
		int height = inputBitmap.getHeight();

		// This is the output bitmap
		Bitmap outputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(outputBitmap);

		// Inflate the view to render, into outputBitmap
		LayoutInflater inflater = LayoutInflater.from(context);
		View myTextView = inflater.inflate(layoutId, null);

		TextView tvLabelOne = (TextView) myTextView
				.findViewById(ViewIds.tvResultOne);
		TextView tvLabelTwo = (TextView) myTextView
				.findViewById(ViewIds.tvResultTwo);

		tvLabelOne.setText(resultTexts[0]);
		tvLabelTwo.setText(resultTexts[1]);
		
		View parentLayout = myTextView.findViewById(ViewIds.llParent);
		
		// Width of the loop frame, used to offset the text
		Bitmap tmpBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_loop_f2_12);
		// The text is padded by the loop frame width divided by 1.3, negated when reversed. For
		// example, 130 px gives 100 or -100.
		int rightPadding = tmpBitmap.getWidth();
		tmpBitmap.recycle();
				
		// Shift the text by a fraction of the loop frame width
		if (reverse)
			parentLayout.setPadding((int) (-rightPadding / 1.3), 0, 0, 0);
		else
			parentLayout.setPadding((int) (rightPadding / 1.3), 0, 0, 0);

		// Assign the size required, and layout
		myTextView.layout(0, 0, width, height);

		// Pre-measure, in order to correctly place
		int measuredWidth = myTextView.getWidth();
		int measuredHeight = myTextView.getHeight();
		// The first layout gave the view the frame's size. Measuring exactly at that size and
		// laying out again places the children within the frame.
		myTextView.measure(
				View.MeasureSpec.makeMeasureSpec(measuredWidth,
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(measuredHeight,
						View.MeasureSpec.EXACTLY));

		// Re-layout again
		myTextView.layout(0, 0, myTextView.getMeasuredWidth(),
				myTextView.getMeasuredHeight());

		// This bitmap will be used to render
		Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight,
				Bitmap.Config.ARGB_8888);
		// The text view is drawn over the frame copy at 0,0.
		Canvas c = new Canvas(b);
		myTextView.draw(c);

		// Draw text to the output canvas
		canvas.drawBitmap(b, 0, 0, null);
		b.recycle();

		return outputBitmap;
	}
}
