/*
 * Callback that OptAnimationImageView invokes once its end frames have all played.
 */
package com.bratavio.platform.optimization.ui.views;

public interface AnimationEndListener
{
	public void onAnimationEnd();
}
