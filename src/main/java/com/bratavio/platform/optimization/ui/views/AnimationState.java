/*
 * Animation phases; start() sets START then immediately LOOP, and showResult sets END.
 */
package com.bratavio.platform.optimization.ui.views;

enum AnimationState
{
	START,
	LOOP,
	END
}
