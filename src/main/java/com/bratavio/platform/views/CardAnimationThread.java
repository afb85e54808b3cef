/*
 * Plays a card's frame animation on a background thread that holds its view only weakly. It shows
 * the first frame, waits until the view leaves its initial state and resumeAnimation wakes it,
 * then loops over frames, swapping two bitmaps so each decode can reuse the one no longer on
 * screen. Once the view is stopping, frames run on to the last one, the background colour blends
 * and the completion notifier is posted once. The control methods change the shared lifecycle
 * state under this object's lock.
 */
package com.bratavio.platform.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

import java.lang.ref.WeakReference;

class CardAnimationThread extends Thread
{
	/**
	 * Weak, so the thread does not keep the view alive; once get() returns null the next
	 * dereference throws, and the catch around run turns that into an exit.
	 */
	final WeakReference<CardAnimationView> viewRef;
	/**
	 * Guarded by this object's monitor; the control methods write it from other threads.
	 */
	private LifecycleState state = LifecycleState.Uninitialized;

	public CardAnimationThread(CardAnimationView view)
	{
		this.viewRef = new WeakReference<CardAnimationView>(view);
	}

	// Linearly interpolates each ARGB channel from baseColor (fraction 0) towards targetColor (fraction 1)
	private static int blendColor(float fraction, int baseColor, int targetColor)
	{
		int alpha = baseColor >> 24 & 0xff;
		int red = baseColor >> 16 & 0xff;
		int green = baseColor >> 8 & 0xff;
		int blue = baseColor & 0xff;
		// Each channel moves by the difference times fraction, truncated towards zero: red 0 to
		// 200 at fraction 0.25 gives 50.
		return alpha + (int)(((targetColor >> 24 & 0xff) - alpha) * fraction) << 24 |
		       red + (int)(((targetColor >> 16 & 0xff) - red) * fraction) << 16 |
		       (int)(((targetColor >> 8 & 0xff) - green) * fraction) + green << 8 |
		       (int)(((targetColor & 0xff) - blue) * fraction) + blue;
	}

	@Override
	public void run()
	{
		LogHelper.log("UI", 1,
			"CardAnimationView: Animation thread run");
		try
		{
			int lastFrameIndex = 0;
			boolean completionListenerInvoked = false;
			Bitmap lastFrame = null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inScaled = false;
			try
			{
				// This allocation only checks that a full-size ARGB bitmap fits in memory; the
				// decoded first frame replaces it below.
				this.viewRef.get().bitmap = Bitmap.createBitmap(this.viewRef.get().imageWidth,
					this.viewRef.get().imageHeight, Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError e)
			{
				LogHelper.log("UI", 5,
					"CardAnimationView: failed to allocate memory for 1st bitmap. Exiting.",
					e);
				this.state = LifecycleState.Destroyed;
				System.gc();
				return;
			}

			options.inJustDecodeBounds = false;
			this.viewRef.get().bitmap = this.viewRef.get().decodeFrame(
				this.viewRef.get().resourceId, options);
			this.viewRef.get().postInvalidate();

			LogHelper.log("UI", 1,
				"CardAnimationView: request display 1st image");
			// Marks itself Paused and waits until resumeAnimation sets Started; a terminate ends
			// this loop and falls through to the main loop's Destroyed check.
			while (CardAnimationView.STATE_INITIAL == this.viewRef.get().animationState)
			{
				LogHelper.log("UI", 1,
					"CardAnimationView: pausing for start animation");
				synchronized (this)
				{
					if (LifecycleState.Destroyed == this.state)
					{
						LogHelper.log("UI", 1,
							"CardAnimationView: Breaking out of while1 as thread is destroyed.");
						break;
					}
					// A start that came before this lock already found no paused thread to resume.
					if (CardAnimationView.STATE_INITIAL != this.viewRef.get().animationState)
						break;
					this.state = LifecycleState.Paused;
				}

				while (getLifecycleState() == LifecycleState.Paused)
				{
					synchronized (this)
					{
						try
						{
							LogHelper.log("UI",
								1,
								"CardAnimationView: pausing in to start animation");
							wait();
						}
						catch (InterruptedException e)
						{
							if (getLifecycleState() == LifecycleState.Destroyed)
							{
								LogHelper.log("UI",
									1,
									"CardAnimationView: Breaking out of while2 as thread is destroyed.");
								break;
							}
						}
						LogHelper.log("UI", 1,
							"CardAnimationView: thread resuming from start animation");
					}
				}
				LogHelper.log("UI", 1,
					"CardAnimationView: Came out of while2");
			}
			LogHelper.log("UI", 1,
				"CardAnimationView: Came out of while1");

			try
			{
				// Second buffer handed to the decoder for reuse; if allocation fails it stays null
				// and the first decode makes a new bitmap.
				lastFrame = Bitmap.createBitmap(this.viewRef.get().imageWidth,
					this.viewRef.get().imageHeight, Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError e)
			{
				LogHelper.log("UI",
					5,
					"CardAnimationView: failed to allocate memory for 2nd bitmap", e);
			}

			AnimationCompleteNotifier notifier = new AnimationCompleteNotifier(this);
			for (;;) 
			{
				if ((getLifecycleState() == LifecycleState.Destroyed) ||
					CardAnimationView.STATE_INITIAL == this.viewRef.get().animationState || 
					CardAnimationView.STATE_FINISHED == this.viewRef.get().animationState)
				{
					break;
				}

				
				if (CardAnimationView.STATE_STOPPING == this.viewRef.get().animationState)
				{
					LogHelper.log("UI",
						1,
						"CardAnimationView: stop requested");
					lastFrameIndex++;
				}
				else
				{
					// While running, frames cycle from lowFrameThreshold up to highFrameThreshold
					// and back; once stopping, the index only climbs towards frameCount - 1.
					if (lastFrameIndex == this.viewRef.get().highFrameThreshold)
						lastFrameIndex = this.viewRef.get().lowFrameThreshold;
					else
						lastFrameIndex++;
				}
				LogHelper.log("UI", 1,
					"CardAnimationView: current index=" + lastFrameIndex);
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					options.inBitmap = lastFrame;
				long startTime = System.currentTimeMillis();
				try
				{
					lastFrame = this.viewRef.get().loadFrame(lastFrameIndex,
							options);
				}
				catch (Exception e)
				{
					LogHelper.log("UI", 1,
						"CardAnimationView: Error inflating bitmap", e);
				}
				
				// Load time is only logged; the sleep below always uses the full frameDuration.
				long t2 = System.currentTimeMillis() - startTime;
				long frameDelay = this.viewRef.get().frameDuration;
				LogHelper.log("UI", 1,
					"CardAnimationView: time taken to load image=" + t2);
				if (getLifecycleState() == LifecycleState.Destroyed)
					break;

				if (CardAnimationView.STATE_STOPPING == this.viewRef.get().animationState)
				{
					// Frames left after this one; over the last four the colour moves from
					// stateColor to finalColor, e.g. frameCount 20 and index 17 leave 2, giving
					// fraction 0.5.
					int s2 = this.viewRef.get().frameCount - (1 + lastFrameIndex);
					if(s2 <= 4)
						this.viewRef.get().backgroundColor = blendColor(s2 / 4f, this.viewRef.get().finalColor, this.viewRef.get().stateColor);
				}

				Bitmap temp = this.viewRef.get().bitmap;
				this.viewRef.get().bitmap = lastFrame;
				this.viewRef.get().postInvalidate();
	
				// completionListenerInvoked limits the listener to one post per run, whether sent
				// on the last frame or early below.
				if ((this.viewRef.get().completionListener != null)
					&& (CardAnimationView.STATE_STOPPING == this.viewRef.get().animationState)
					&& (!completionListenerInvoked))
				{
					if (lastFrameIndex == (this.viewRef.get().frameCount - 1))
					{
						this.viewRef.get().post(notifier);
						completionListenerInvoked = true;
					}
					else
					{
						// Posts early so the listener runs about listenerParam ms before the last
						// frame ends: with frameDuration 50 and listenerParam 120, 3 frames left
						// passes 120 >= 100 and posts with delay 150 - 120 = 30.
						int s2 = this.viewRef.get().frameCount - (1 + lastFrameIndex);
						if (this.viewRef.get().listenerParam >= (this.viewRef.get().frameDuration * (s2 - 1)))
						{
							long p = Math.max(0,
								this.viewRef.get().frameDuration * s2 - this.viewRef.get().listenerParam);
							this.viewRef.get().postDelayed(notifier, p);
							completionListenerInvoked = true;
						}
					}
				}

				if (CardAnimationView.STATE_STOPPING == this.viewRef.get().animationState
					&& lastFrameIndex == this.viewRef.get().frameCount - 1)
				{
					// After the last frame is shown, marks the view finished and leaves without
					// sleeping.
					this.viewRef.get().animationState = CardAnimationView.STATE_FINISHED;
					break;
				}

				try
				{
					Thread.sleep(frameDelay);
				}
				catch (InterruptedException e1)
				{
					if (getLifecycleState() == LifecycleState.Destroyed)
						break;
				}

				// A pause takes effect here, after the frame's sleep; resumeAnimation or terminate
				// wakes the wait.
				while (getLifecycleState() == LifecycleState.Paused)
				{
					synchronized (this)
					{
						try
						{
							LogHelper.log("UI",
								1,
								"CardAnimationView: thread pausing in while 4");
							wait();
						}
						catch (InterruptedException e)
						{
							if (getLifecycleState() == LifecycleState.Destroyed)
								break;
						}
						LogHelper.log("UI", 1,
							"CardAnimationView: thread resuming");
					}
				}
				lastFrame = temp;
			}
		}
		catch (NullPointerException e)
		{
			LogHelper.log("UI", 1,
				"CardAnimationView: null pointer exception in thread.run()", e);
		}
		LogHelper.log("UI", 1,
			"CardAnimationView: Thread exiting");
		// Once Destroyed, later startAnimation, pause and resumeAnimation calls do nothing.
		this.state = LifecycleState.Destroyed;
		System.gc();
	}

	public synchronized void startAnimation()
	{
		// Only the first call starts the thread; Thread.start may run once and a second call would
		// throw IllegalThreadStateException.
		if (LifecycleState.Uninitialized == this.state)
		{
			this.state = LifecycleState.Started;
			start();
		}
	}

	public synchronized void resumeAnimation()
	{
		// Wakes the waits in run only when paused; notifyAll needs this object's lock, which the
		// synchronized method holds.
		if (LifecycleState.Paused == this.state)
		{
			this.state = LifecycleState.Started;
			notifyAll();
		}
	}

	public synchronized void pause()
	{
		if (LifecycleState.Started == this.state)
			this.state = LifecycleState.Paused;
	}

	/**
	 * Sets Destroyed from any state and interrupts, so a sleep or wait in run ends early and sees
	 * the new state.
	 */
	public synchronized void terminate()
	{
		this.state = LifecycleState.Destroyed;
		interrupt();
	}

	public synchronized LifecycleState getLifecycleState()
	{
		return this.state;
	}
}
