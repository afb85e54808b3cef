/*
 * Fills a dashboard card from a DashboardActionEntry and makes the whole card clickable through
 * the adapter. The title, state and sub-text each prefer a resource id above zero. Failing that,
 * each falls back to a string and is hidden when that string is blank. The premium badge follows
 * `isChecked`.
 */
package com.bratavio.platform.dashboard.components;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.views.MenuCardImageView;

class MenuCardViewHolder extends BaseViewHolder
{
	final MenuAdapter adapter;
	TextView titleView;
	TextView stateView;
	TextView subTextView;
	CardView cardView;
	TextView premiumView;
	MenuCardImageView backgroundImage;

	public MenuCardViewHolder(MenuAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;

		titleView = (TextView) itemView.findViewById(ViewIds.tvTitle);
		stateView = (TextView) itemView.findViewById(ViewIds.tvState);
		subTextView = (TextView) itemView.findViewById(ViewIds.tvSubText);
		cardView = (CardView) itemView.findViewById(ViewIds.cvCard);
		backgroundImage = (MenuCardImageView) itemView.findViewById(ViewIds.ivBackground);
		premiumView = (TextView) itemView.findViewById(ViewIds.tvPremium);

		// Routes card taps to MenuAdapter.onClick, which finds this holder through the view tag.
		itemView.setOnClickListener(adapter);
	}

	@Override
	public void bind(DashboardEntry entry)
	{
		DashboardActionEntry action = (DashboardActionEntry) entry;
		int titleId = action.getTitleResId();

		// A resource id of zero or below counts as absent. Then the plain title string is used,
		// and the view is hidden if that string is blank.
		if (titleId > 0)
		{
			titleView.setText(titleId);
			titleView.setVisibility(View.VISIBLE);
		}
		else
		{
			String title = action.getTitle();
			if (StringUtils.isBlank(title))
			{
				titleView.setVisibility(View.GONE);
			}
			else
			{
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
		}

		int stateId = action.getSubtitleResId();
		// The card's category and getSubtitleResId are handed to the background image view for its
		// state.
		backgroundImage.applyCardState(entry.getCategory(), stateId);
		// The state text follows the same pattern: getIconResId first, then getSummary, hidden
		// when blank.
		int iconResId = action.getIconResId();
		if (iconResId > 0)
		{
			stateView.setText(iconResId);
			stateView.setVisibility(View.VISIBLE);
		}
		else
		{
			String summary = action.getSummary();
			if (StringUtils.isBlank(summary))
			{
				stateView.setVisibility(View.GONE);
			}
			else
			{
				stateView.setText(summary);
				stateView.setVisibility(View.VISIBLE);
			}
		}

		int subtitleId = action.getBackgroundResId();
		if (subtitleId > 0)
		{
			// With labels present, the resource text is used as a format pattern. For example,
			// "%1$s of %2$s" with labels {"3","5"} gives "3 of 5".
			String[] labels = action.getLabels();
			if (labels == null)
			{
				subTextView.setText(subtitleId);
			}
			else
			{
				subTextView.setText(String.format(subTextView.getContext().getString(subtitleId), (Object[]) labels));
			}

			subTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			// With no valid resource id, the sub-text falls back to getIconName and is hidden when
			// that is blank.
			String subtitle = action.getIconName();
			if (StringUtils.isBlank(subtitle))
			{
				subTextView.setVisibility(View.GONE);
			}
			else
			{
				subTextView.setText(subtitle);
				subTextView.setVisibility(View.VISIBLE);
			}

		}

		// Visibility is set in both branches because recycled holders keep their previous state.
		if (action.isChecked())
		{
			premiumView.setVisibility(View.VISIBLE);
		}
		else
		{
			premiumView.setVisibility(View.GONE);
		}
	}
}
