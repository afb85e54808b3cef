package com.bratavio.platform.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StyleIds;
import com.bratavio.platform.ui.ViewIds;

/**
 * Dialog fragment that shows our common looking dialog
 *  
 */
public class BaseDialogFragment extends DialogFragment {

	private DismissListener dismissListener = null;

	private boolean canceledOnTouchOutside = true;
	
	private CancelListener cancelListener = null;
	
	/**
	 * These view references stay null until BaseDialog.setContentView assigns them. Setters check
	 * them to decide whether to update the live views.
	 */
	View titleBar = null;

	TextView titleView = null;
	
	/**
	 * -1 means no resource. Each setter clears the matching text, so a resource id and its text
	 * are never both set.
	 */
	int titleResId = -1;
	
	CharSequence titleText = null;
	
	ImageView iconView = null;

	int iconResId = -1;
	
	Bitmap iconBitmap = null;
	
	protected TextView descriptionView = null;
	
	int descriptionResId = -1;

	CharSequence descriptionText = null;

	Button positiveButton = null;
	
	int positiveResId = -1;
	
	CharSequence positiveText = null;
	
	boolean positiveEnabled = true;
	
	boolean positiveLinkStyle = false;
	
	private ButtonListener positiveListener = null;
	
	Button negativeButton = null;
	
	int negativeResId = -1;
	
	CharSequence negativeText = null;
	
	boolean negativeEnabled = true;
	
	boolean negativeLinkStyle = false;
	
	private ButtonListener negativeListener = null;

	boolean fixedWidth = false;

	/** Set once the dialog was dismissed. */
	private boolean dismissed = false;

	/** Set while the fragment's state is saved (between onSaveInstanceState and the next start). */
	private boolean stateSaved = false;
	
	public BaseDialogFragment() {
	}

	/**
	 * Dismisses the dialog if it is still attached; after the state was saved the dismissal is
	 * allowed to be lost instead of throwing.
	 */
	public void dismissSafely() {
		if (isAdded() && !dismissed) {
			dismissAllowingStateLoss();
		}
	}

	/** True while the dialog window is shown. */
	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}

	/** True once the dialog was dismissed. */
	public boolean isDismissed() {
		return dismissed;
	}

	/** True after the state was saved, when fragment transactions may no longer be committed. */
	public boolean isStateSaved() {
		return stateSaved;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		stateSaved = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		stateSaved = false;
		super.onStart();
	}
	
	public final void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}
	
	public final void setTitle(int titleResId) {
		this.titleResId = titleResId;
		titleText = null;
		
		// if the fragment has been initialized then set texts
		if (titleView != null) {
			// Passing -1 clears the title. The bar is hidden only when no icon resource keeps it
			// visible.
			if (-1 != this.titleResId) {
				titleView.setText(this.titleResId);
				titleView.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else if (-1 == iconResId) {
				titleBar.setVisibility(View.GONE);
			}
		}
	}
	
	public final void setTitle(CharSequence titleText) {
		this.titleText = titleText;
		titleResId = -1;
		
		// if the fragment has been initialized then set texts
		if (titleView != null) {
			if (this.titleText != null) {
				titleView.setText(this.titleText);
				titleView.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else if (-1 == iconResId) {
				titleBar.setVisibility(View.GONE);
			}
		}
	}
	
	public final void setIcon(int iconResId) {
		this.iconResId = iconResId;
		iconBitmap = null;
		
		// if the fragment has been initialized then set the icon
		if (iconView != null) {
			// -1 hides the icon view but leaves the title bar's visibility as it is.
			if (-1 != this.iconResId) {
				iconView.setImageResource(this.iconResId);
				iconView.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
	}

	public final void setIcon(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
		iconResId = -1;
		
		// if the fragment has been initialized then set the icon
		if (iconView != null) {
			if (this.iconBitmap != null) {
				iconView.setImageBitmap(this.iconBitmap);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * The listener is replaced even when the button already exists. A null listener means a click
	 * simply dismisses.
	 */
	public final void setPositiveButton(int positiveResId, ButtonListener positiveListener) {
		this.positiveResId = positiveResId;
		positiveText = null;
		this.positiveListener = positiveListener;
		
		// if the fragment has been initialized then set texts
		if (positiveButton != null) {
			if (-1 != this.positiveResId) {
				positiveButton.setText(this.positiveResId);
				positiveButton.setVisibility(View.VISIBLE);
			} else {
				positiveButton.setVisibility(View.GONE);
			}
		}
	}

	public final void setPositiveButton(CharSequence positiveText, ButtonListener positiveListener) {
		this.positiveText = positiveText;
		positiveResId = -1;
		this.positiveListener = positiveListener;
		
		// if the fragment has been initialized then set texts
		if (positiveButton != null) {
			if (this.positiveText != null) {
				positiveButton.setText(this.positiveText);
				positiveButton.setVisibility(View.VISIBLE);
			} else {
				positiveButton.setVisibility(View.GONE);
			}
		}
	}
	
	public final void setPositiveEnabled(boolean positiveEnabled) {
		this.positiveEnabled = positiveEnabled;
		
		// if the fragment has been initialized then update the button
		if (positiveButton != null) {
			positiveButton.setEnabled(this.positiveEnabled);
		}
	}
	
	public final boolean isPositiveEnabled() {
		return positiveEnabled;
	}
	
	public final void setNegativeButton(int negativeResId, ButtonListener negativeListener) {
		negativeText = null;
		this.negativeResId = negativeResId; 
		this.negativeListener = negativeListener;

		// if the fragment has been initialized then set texts
		if (negativeButton != null) {
			if (-1 != this.negativeResId) {
				negativeButton.setText(this.negativeResId);
				negativeButton.setVisibility(View.VISIBLE);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
		}
	}

	public final void setNegativeButton(CharSequence negativeText, ButtonListener negativeListener) {
		this.negativeText = negativeText; 
		negativeResId = -1;
		this.negativeListener = negativeListener;

		// if the fragment has been initialized then set texts
		if (negativeButton != null) {
			if (negativeText != null) {
				negativeButton.setText(this.negativeText);
				negativeButton.setVisibility(View.VISIBLE);
			} else {
				negativeButton.setVisibility(View.GONE);
			}
		}
	}
	
	public final void setNegativeEnabled(boolean negativeEnabled) { 
		this.negativeEnabled = negativeEnabled;

		// if the fragment has been initialized then update the button
		if (negativeButton != null) {
			negativeButton.setEnabled(this.negativeEnabled);
		}
	}

	public final void setNegativeLinkStyle(boolean negativeLinkStyle) {
		this.negativeLinkStyle = negativeLinkStyle;

		// if the dialog has been initialized then set the style
		if (getDialog() != null) {
			((BaseDialog)getDialog()).bindNegativeButton();
		}
	}
	

	public final void setDescription(int descriptionResId) {
		descriptionText = null;
		this.descriptionResId = descriptionResId;
		
		// if the fragment has been initialized then set texts
		if (descriptionView != null) {
			descriptionView.setText(this.descriptionResId);
		}
	}

	/**
	 * Set the description to show on the default view, only applies when the content view is the default dlg_desc_text layout 
	 * 
	 * @param text description text
	 */
	public final void setDescription(CharSequence text) {
		descriptionText = text;
		descriptionResId = -1;
		
		// if the fragment has been initialized then set texts
		if (descriptionView != null) {
			descriptionView.setText(descriptionText);
		}
	}
	
	public final void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}
	
	public final void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	} 
	
	/**
	 * BaseDialog reads this only when its window and views are created, so it must be called
	 * before then to have any effect.
	 */
	public final void setFixedWidth() {
		fixedWidth = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRetainInstance(true);
		
		// The style must be set before the dialog is created to take effect.
		setStyle(STYLE_NO_TITLE, StyleIds.QhTheme_Dialog);
		
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// a dialog restored from saved state is dismissed
			LogHelper.log("UI", Log.WARN, "BaseDialogFrg: dismissing dialog as save isntance != null");
			// Listeners and texts live only in fields, so a recreated instance would have none of
			// them.
			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			if (getDialog() == null) {
				setShowsDialog(false);
			}

			super.onActivityCreated(savedInstanceState);
		} catch (Exception e) {
			// failures here are only logged
			LogHelper.log("UI", Log.WARN, "BaseDialogFrg: Error in onActivityCreated()");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// BaseDialog wraps the content view in the shared base layout and routes clicks and
		// cancels back to this fragment.
		Dialog dialog = new BaseDialog(this, getActivity(), StyleIds.QhTheme_Dialog);
		// The flag is read only here, so later calls to setCanceledOnTouchOutside do not affect an
		// existing dialog.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This default content is the description text. Subclasses that replace this view leave
		// descriptionView null, so setDescription then changes nothing on screen.
		View view = inflater.inflate(LayoutRes.dlg_desc_text, container, false);
		descriptionView = (TextView) view.findViewById(ViewIds.tvDescription);
		// A resource id wins over text, though the setters keep only one of them set anyway.
		if (-1 != descriptionResId) {
			descriptionView.setText(descriptionResId);
		} else if (descriptionText != null) {
			descriptionView.setText(descriptionText);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// clear the dialog's dismiss message
		if ((getDialog() != null) && (getRetainInstance())) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	protected void handlePositiveClick() {
		// The listener's return value decides dismissal; with no listener the click always
		// dismisses.
		boolean dismiss = (positiveListener != null ? positiveListener.onPositiveClick(this) : true);
		if (dismiss) {
			dismiss();
		}
	}
	
	protected void handleNegativeClick() {
		boolean dismiss = (negativeListener != null ? negativeListener.onNegativeClick(this) : true);
		if (dismiss) {
			dismiss();
		}
	}
	
	protected void handleCancel() {
		if (cancelListener != null) {
			cancelListener.onCancel(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dismissed = true;
		if (dismissListener != null) {
			// The listener runs before the superclass dismiss handling.
			dismissListener.onDismiss2(this);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshTexts(newConfig);
	}
	
	/**
	 * Only resource-based texts are reloaded for the new configuration. CharSequence texts stay
	 * exactly as set.
	 */
	protected void refreshTexts(Configuration newConfig) {
		if (-1 != titleResId) {
			if (titleView != null) {
				titleView.setText(titleResId);
			}
		}
		if (-1 != positiveResId) {
			if (positiveButton != null) {
				positiveButton.setText(positiveResId);
			}
		}
		if (-1 != negativeResId) {
			if (negativeButton != null) {
				negativeButton.setText(negativeResId);
			}
		}
		if (-1 != descriptionResId) {
			if (descriptionView != null) {
				descriptionView.setText(descriptionResId);
			}
		}
	}
}
