/*
 * Runnable that the animation thread posts to the view; when run, it calls the view's completion
 * listener with that view if both still exist.
 */
package com.bratavio.platform.views;

import com.bratavio.lib.logging.LogHelper;

class AnimationCompleteNotifier implements Runnable
{
	final CardAnimationThread owner;

	AnimationCompleteNotifier(CardAnimationThread owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		CardAnimationView view = this.owner.viewRef.get();
		if ((view != null) && (view.completionListener != null))
		{
			LogHelper.log("UI", 1,
				"CardAnimationView: Calling listeners animation completed()");
			view.completionListener.onAnimationCompleted(this.owner.viewRef.get());
		}
	}
}
