/*
 * Wraps any content view in the common dlg_base layout and shows the title, icon and two buttons
 * described by the owning BaseDialogFragment. onCreate centers and sizes the window before the
 * superclass runs. setContentView inflates the base layout, stores its title bar, title, icon and
 * button views in the fragment's fields and hides them all, then bindViews shows only those the
 * fragment has configured. Button clicks and cancels go back to the fragment's handle methods, so
 * the fragment holds the state and behaviour while this class builds the window.
 */
package com.bratavio.platform.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StyleIds;
import com.bratavio.platform.ui.ViewIds;

/**
 * Dialog with the common base layout (see dlg_base.xml) that hosts
 * the content view it's set to
 */
class BaseDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * Owning fragment: it holds all the display state, receives the bound view references and
     * handles click and cancel events.
     */
    final BaseDialogFragment fragment;
    
    public BaseDialog(BaseDialogFragment fragment, Context context, int theme) {
        super(context, theme);
        this.fragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window attributes object is edited in place before super.onCreate() runs.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER; // the dialog should always be in the middle of the screen
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // height should always be the height of the content 
        // Fixed-width dialogs are 195dp wide on Lollipop and later
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fragment.fixedWidth) {
			// Resources come from the fragment, so the dp value is converted with the fragment's
			// display density.
			DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
			// For example, at density 2.0 this gives 390 px, and at density 1.5 it gives 292.5,
			// which the int cast truncates to 292.
			params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, metrics);
		} else {
			// Used on releases before Lollipop, and for any dialog that is not fixed-width.
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		}
        
        super.onCreate(savedInstanceState);
        // Registers this dialog as its own cancel listener, so back-press and outside-touch
        // cancels reach fragment.handleCancel().
        setOnCancelListener(this);
    }
    
    @Override
    public void setContentView(View contentView) {
        View baseView = fragment.getActivity().getLayoutInflater().inflate(LayoutRes.dlg_base, null, false);
        
        // Every base view starts out hidden, so only the parts the fragment has configured are
        // shown once bindViews runs.
        fragment.titleBar = (View) baseView.findViewById(ViewIds.vgTitle);
        fragment.titleBar.setVisibility(View.GONE);
        
        fragment.titleView = (TextView) baseView.findViewById(ViewIds.tvTitle);
        fragment.titleView.setVisibility(View.GONE);
        
        fragment.iconView = (ImageView) baseView.findViewById(ViewIds.ivIcon);
        fragment.iconView.setVisibility(View.GONE);
        
        fragment.positiveButton = (Button) baseView.findViewById(ViewIds.btnPositive);
        fragment.positiveButton.setOnClickListener(this);
        fragment.positiveButton.setVisibility(View.GONE);
        
        fragment.negativeButton = (Button) baseView.findViewById(ViewIds.btnNegative);
        fragment.negativeButton.setOnClickListener(this);
        fragment.negativeButton.setVisibility(View.GONE);
        
        // This must come after all the fragment view fields are assigned, because the bind methods
        // read them.
        bindViews(baseView); 
        
        // The caller's view goes inside the vgContent container, and the whole base layout becomes
        // the window content below.
        ViewGroup contentView2 = (ViewGroup) baseView.findViewById(ViewIds.vgContent);
        contentView2.addView(contentView);
        
        super.setContentView(baseView); 
    }
    
    /**
     * A value of -1 means no resource, and a resource id takes priority over text; if the fragment
     * has neither, the title stays hidden. The title bar is shown when either a title or an icon
     * is present.
     */
    private void bindViews(View baseView) {
        bindIcon();
        if (-1 != fragment.titleResId) {
            fragment.titleBar.setVisibility(View.VISIBLE);
            fragment.titleView.setVisibility(View.VISIBLE);
            fragment.titleView.setText(fragment.titleResId);
        } else if (fragment.titleText != null) {
            baseView.findViewById(ViewIds.vgTitle).setVisibility(View.VISIBLE);
            fragment.titleView.setVisibility(View.VISIBLE);
            fragment.titleView.setText(fragment.titleText);
        }
        bindPositiveButton();
        bindNegativeButton();
        // Fixed-width dialogs hide widthView.
        if (fragment.fixedWidth) {
            baseView.findViewById(ViewIds.widthView).setVisibility(View.GONE);
        }
    }
    
    /**
     * A resource icon takes priority over a bitmap; with neither, the icon keeps its current
     * visibility.
     */
    void bindIcon() {
        if (fragment.iconView != null) {
            if (-1 != fragment.iconResId) {
                fragment.titleBar.setVisibility(View.VISIBLE);
                fragment.iconView.setVisibility(View.VISIBLE);
                fragment.iconView.setImageResource(fragment.iconResId);
            } else if (fragment.iconBitmap != null) {
                fragment.titleBar.setVisibility(View.VISIBLE);
                fragment.iconView.setVisibility(View.VISIBLE);
                fragment.iconView.setImageBitmap(fragment.iconBitmap);
            } 
        }
    }
    
    /**
     * Visibility and enabled state change only when a label exists. The link style is applied
     * whether or not a label is set.
     */
    void bindPositiveButton() {
        if (fragment.positiveButton != null) {
            if (-1 != fragment.positiveResId) {
                fragment.positiveButton.setVisibility(View.VISIBLE);
                fragment.positiveButton.setText(fragment.positiveResId);
                fragment.positiveButton.setEnabled(fragment.positiveEnabled);
            } else if (fragment.positiveText != null) {
                fragment.positiveButton.setVisibility(View.VISIBLE);
                fragment.positiveButton.setText(fragment.positiveText);
                fragment.positiveButton.setEnabled(fragment.positiveEnabled);
            } 
            
            if (fragment.positiveLinkStyle) {
                fragment.positiveButton.setTextAppearance(getContext(), StyleIds.QhWidget_TextAppearance_DialogButton_Link);
            }
        }
    }
    
    /**
     * Mirrors bindPositiveButton; setNegativeLinkStyle calls it again on a dialog that is already
     * created.
     */
    void bindNegativeButton() {
        if (fragment.negativeButton != null) {
            if (-1 != fragment.negativeResId) {
                fragment.negativeButton.setVisibility(View.VISIBLE);
                fragment.negativeButton.setText(fragment.negativeResId);
                fragment.negativeButton.setEnabled(fragment.negativeEnabled);
            } else if (fragment.negativeText != null) {
                fragment.negativeButton.setVisibility(View.VISIBLE);
                fragment.negativeButton.setText(fragment.negativeText);
                fragment.negativeButton.setEnabled(fragment.negativeEnabled);
            }
    
            if (fragment.negativeLinkStyle) { 
                fragment.negativeButton.setTextAppearance(getContext(), StyleIds.QhWidget_TextAppearance_DialogButton_Link);
            }
        }
    }
    
    @Override
	public void onClick(View view) {
		// Views other than the two buttons are ignored.
		if (ViewIds.btnPositive == view.getId()) {
			fragment.handlePositiveClick();
		} else if (ViewIds.btnNegative == view.getId()) {
			fragment.handleNegativeClick();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only forwards the cancel; the fragment's onDismiss handles the dismissal.
		fragment.handleCancel();
	}
}
