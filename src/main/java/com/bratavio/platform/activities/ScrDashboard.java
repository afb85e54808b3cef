/*
 * Drives the dashboard screen: a swipeable pager of cards from DashboardPagerAdapter, or a status
 * panel when the adapter has no cards, with a good or critical look chosen by
 * DashboardCardManager. Intents carrying a card id move the pager to that card, both at creation
 * and on later intents. The running flag is saved across recreation and reapplied in onResume;
 * while it is set, swiping is locked, the menu and indicator are hidden and back presses are
 * ignored. Removing the visible card takes two steps: removeCard records a pending card and
 * scrolls away, and onPageScrollStateChanged applies setCardEnabled once the pager rests on
 * another card.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.dashboard.components.DashboardPageIndicator;
import com.bratavio.platform.dashboard.components.DashboardPagerAdapter;
import com.bratavio.platform.ui.AnimRes;
import com.bratavio.platform.ui.ColorResources;
import com.bratavio.platform.ui.DrawableIds;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.StringRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.QhViewPager;

/**
 * Receives page-change callbacks through the indicator it registers with in showCardPager, and
 * clicks from the menu, refresh, share and action views.
 */
public class ScrDashboard extends BaseFragmentActivity
		implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private QhViewPager contentPager;
	private DashboardPagerAdapter cardAdapter;
	private DashboardPageIndicator pageIndicator;
	private Button actionButton;
	private ImageView menuImage, refreshImage, shareImage, stateImage;
	private View cardsLayout, statusLayout;
	private TextView stateText;
	private TextView tipText;
	/**
	 * Last page accepted by onPageSelected; its old value goes to removeStaleCard on the next
	 * unsuppressed selection, and it is reset to 0 whenever the pager is rebuilt.
	 */
	private int currentPage;
	/**
	 * True while swiping is locked. setRunning stores the inverse of its argument, so true here
	 * means the menu and indicator are hidden and back is ignored.
	 */
	private boolean running;
	/**
	 * Set only during removeCard's programmatic move, so a selection reported meanwhile neither
	 * updates currentPage nor calls removeStaleCard.
	 */
	private boolean pageChangeSuppressed = false;
	/**
	 * -1 means no card is waiting; otherwise this is the id whose setCardEnabled call waits until
	 * the pager rests on a different card.
	 */
	private int pendingCardId = -1;
	/**
	 * Value later passed to setCardEnabled for the pending card.
	 */
	private boolean pendingRemoveFlag;

	protected void onResume() {
		super.onResume();

		// finish() does not return early, so the rest of onResume still runs on a closing
		// activity.
		if (!ApplicationManager.getInstance().getBuildInfo()
				.canActivate()) {
			LogHelper.log("DASHBOARD_UI", 1,
					"Application is not accessible. closing Dashboard");
			finish();
		}
		LogHelper.log("DASHBOARD_UI", 1,
				"ScrDashboard: onResume()-> running=" + running);
		// this is being used to maintain the state of the current card
		if (running) {
			// Because setRunning stores the inverse of its argument, both branches leave running
			// unchanged and only reapply its swipe lock and visibility. For example, running true
			// calls setRunning(false), which disables swiping, hides the menu and keeps running
			// true.
			setRunning(false);
		} else {
			setRunning(true);
		}

		cardAdapter.addIntruderCard(running);
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogHelper.log("DASHBOARD_UI", 1,
				"ScrDashboard: onSaveInstanceState()-> saving running=" + running);
		outState.putBoolean("running", running);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.log("DASHBOARD_UI", 1,
				"ScrDashboard: onCreate(): running=" + running);
		setContentView(LayoutRes.scr_dashboard);

		// Clears the notification posted under this id when the dashboard opens; reloadCards does
		// the same.
		NotificationHelper.cancelNotification(this, 999998);
		cardsLayout = findViewById(ViewIds.layout_cards);
		statusLayout = findViewById(ViewIds.layout_status);

		contentPager = (QhViewPager) findViewById(ViewIds.vpContent);
		menuImage = (ImageView) findViewById(ViewIds.ivShowMenu);
		pageIndicator = (DashboardPageIndicator) findViewById(ViewIds.pageIndicator);

		actionButton = (Button) findViewById(ViewIds.btnAction);
		refreshImage = (ImageView) findViewById(ViewIds.ivRefresh);
		shareImage = (ImageView) findViewById(ViewIds.ivShare);
		stateImage = (ImageView) findViewById(ViewIds.ivState);
		stateText = (TextView) findViewById(ViewIds.tvState);
		tipText = (TextView) findViewById(ViewIds.tvTip);

		menuImage.setOnClickListener(this);
		refreshImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		contentPager.replaceScroller();
		contentPager.setPageMargin(10);
		// An offscreen limit of 1 keeps one card on each side of the current one alive.
		contentPager.setOffscreenPageLimit(1);

		// The adapter is built before the choice below, which shows the pager only when the
		// adapter already holds at least one card.
		cardAdapter = new DashboardPagerAdapter(getSupportFragmentManager(),
				this);

		if (cardAdapter.getCount() > 0) {
			showCardPager();
		} else {
			showStatusView();
		}
		Intent intent = getIntent();
		if (intent != null) {
			int cardId = intent.getIntExtra("dashboard_card", -1);
			boolean isMergedNotification = intent.getBooleanExtra(
					"is_merged_notification", false);

			LogHelper.log("DASHBOARD_UI", 1, "On create " + cardId
					+ " : is_merged_notification");
			// A merged notification opens the dashboard without moving the pager; a plain one
			// moves to its card if the adapter can place it.
			if (cardId != -1 && !isMergedNotification) {
				showCard(cardId);
			}
		}
		// Restored after the views are set up but before onResume, which then applies the value
		// through setRunning.
		if (savedInstanceState != null) {
			// getting the running value
			running = savedInstanceState.getBoolean("running");
			LogHelper.log("DASHBOARD_UI", 1,
					"ScrDashboard: onCreate()-> fetching running=" + running);
		} else {
			LogHelper.log("DASHBOARD_UI", 1,
					"ScrDashboard: onCreate()-> not fetching running as savedInstance is null");
		}

		registerPushListener();
		// Show the accessibility upgrade screen once after an upgrade

		if (PreferenceStore.contains(this, "Mobsec", "PREF_FIRST_LAUNCH_UPGRADE")) {

			if (!PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec",
					"PREF_FIRST_LAUNCH_UPGRADE", false)) {
				Intent i = new Intent(this, ScrAccessibilityUpgrade.class);
				startActivity(i);
				PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "Mobsec",
						"PREF_FIRST_LAUNCH_UPGRADE", true);

			}
		}

	}

	private void registerPushListener() {

		if (FeatureFlags.isEnabledByDefault()) {

			PushUtils.registerPushListener();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same card jump as onCreate for an activity that is already open; the extras are read
		// from the new intent directly rather than through getIntent.
		LogHelper.log("DASHBOARD_UI", 1, "On New Intent");
		if (intent != null) {
			int cardId = intent.getIntExtra("dashboard_card", -1);
			boolean isMergedNotification = intent.getBooleanExtra(
					"is_merged_notification", false);

			LogHelper.log("DASHBOARD_UI", 1, "On New Intent " + cardId
					+ " : is_merged_notification");
			if (cardId != -1 && !isMergedNotification) {
				showCard(cardId);
			}
		}
	}

	/**
	 * Does nothing for -1, or for an id that findCardPosition reports as -1.
	 */
	public void showCard(int cardId) {
		if (cardId != -1) {
			int position = cardAdapter.findCardPosition(cardId);
			if (position != -1) {
				contentPager.setCurrentItem(position);
			}
		}
	}

	private void showCardPager() {
		cardsLayout.setVisibility(View.VISIBLE);
		statusLayout.setVisibility(View.GONE);
		pageIndicator.setVisibility(View.VISIBLE);

		// The adapter is attached here rather than in onCreate, so a dashboard that starts with no
		// cards has no adapter on the pager until a refresh finds some.
		contentPager.setAdapter(cardAdapter);
		cardAdapter.notifyDataSetChanged();
		pageIndicator.setViewPager(contentPager);
		// Page-change callbacks are registered on the indicator, not on the pager.
		pageIndicator.setOnPageChangeListener(this);
		currentPage = 0;
	}

	private void showStatusView() {
		cardsLayout.setVisibility(View.GONE);
		statusLayout.setVisibility(View.VISIBLE);
		pageIndicator.setVisibility(View.GONE);
		// A fresh params object on each call keeps rules from an earlier call from carrying over.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Without a critical card, the panel shows the good state with share and refresh and the
		// image at bottom left. With one, it turns black, offers only the action button and puts
		// the image at top left.
		if (!DashboardCardManager.getInstance().hasCriticalCard()) {
			stateImage.setImageResource(DrawableIds.dashboard_refresh_goodstate);
			statusLayout.setBackgroundColor(getResources().getColor(
					ColorResources.state_good));
			shareImage.setVisibility(View.VISIBLE);
			refreshImage.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			stateText.setTextColor(getResources().getColor(
					ColorResources.color_white));
			stateText.setText(StringRes.msg_status_fonetastic);
			tipText.setText(StringRes.msg_phone_fantastic);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			stateImage.setLayoutParams(imageParams);

		} else {
			stateImage.setImageResource(DrawableIds.dashboard_refresh_criticalstate);
			statusLayout.setBackgroundColor(Color.BLACK);
			shareImage.setVisibility(View.GONE);
			refreshImage.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			stateText.setTextColor(getResources().getColor(
					ColorResources.state_low));
			stateText.setText(StringRes.msg_status_critical);
			tipText.setText(StringRes.msg_phone_critical);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			stateImage.setLayoutParams(imageParams);

		}

	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == ViewIds.ivShowMenu) {
			Intent intent = new Intent(this, ScrMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(AnimRes.slide_in_top,
					AnimRes.slide_out_bottom);
		} else if (viewId == ViewIds.ivRefresh || viewId == ViewIds.btnAction) {

			// Refresh and the critical-state action button both reload cards and then choose
			// between pager and status panel again.
			cardAdapter.loadCards();
			if (cardAdapter.getCount() > 0) {
				showCardPager();
			} else {
				showStatusView();
			}
		}

		else if (viewId == ViewIds.ivShare) {

			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// Shares the tip currently shown in the status panel as plain text.
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
					tipText.getText());
			startActivity(Intent.createChooser(shareIntent,
					getString(StringRes.title_share_tip)));

		}

	}

	public void removeCard(int cardId, boolean enable) {
		// Acts only when the visible page shows cardId; otherwise the call does nothing.
		int currentPos = contentPager.getCurrentItem();
		// check if we are in the card displaying the card to be removed
		if (cardId == cardAdapter.getItemId(currentPos)) {
			pageChangeSuppressed = true;
			// We have to remove it
			int cardCount = cardAdapter.getCount();
			int cardPosition = cardAdapter.findCardPosition(cardId);
			if (cardPosition >= 0 && cardPosition <= cardCount) {
				LogHelper.log("DASHBOARD_UI", 1,
						"about to remove card. : " + cardId + " : " + enable);
				// The card is not disabled here. onPageScrollStateChanged() applies pendingRemoveFlag once the pager is
				// idle on a different card.
				pendingCardId = cardId;
				pendingRemoveFlag = enable;
				// --cardCount turns the count into the last index. With 3 cards, removing position
				// 2 moves to 1, while removing position 0 or 1 moves to the next card.
				if (cardPosition == --cardCount) {
					LogHelper.log("DASHBOARD_UI", 1,
							"Move card to position : " + (cardPosition - 1));
					contentPager.setCurrentItem(cardPosition - 1, true);
				} else {
					LogHelper.log("DASHBOARD_UI", 1,
							"Move card to position : " + (cardPosition + 1));
					contentPager.setCurrentItem(cardPosition + 1, true);
				}

				// Falls back to the status panel if the adapter reports no cards at this point.
				if (cardAdapter.getCount() == 0) {
					// show default status
					showStatusView();
				}

				// Cleared before the smooth scroll settles. The idle callback that later applies
				// the pending card does not check this flag.
				pageChangeSuppressed = false;

			} else {
				LogHelper.log("DASHBOARD_UI", 1,
						"no card removed. invalid position : " + cardPosition);
			}
		}
	}

	/**
	 * Clears running when the removed card is the one on screen, then removes the card through
	 * DashboardCardManager.
	 */
	public void removeCardOnRefresh(int cardId) {
		LogHelper.log("DASHBOARD_UI", 1,
				"ScrDashboard: removeCardOnRefresh()-> running=" + running);
		// this card was removed when we were in running state
		// so we make running=false
		int currentPos = contentPager.getCurrentItem();
		if (running) {
			// this works only if we are in the current card which was
			// removed
			if (cardAdapter.getItemId(currentPos) == cardId) {
				// setRunning(true) stores false in running, re-enables swiping and shows the menu
				// again.
				setRunning(true);
			}
		}
		DashboardCardManager.getInstance().removeCard(cardId, true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (contentPager != null) {
			// Views are detached and references dropped after super.onDestroy; onPageSelected
			// null-checks menuImage, which is cleared here.
			contentPager.removeAllViews();
		}

		try {
			contentPager = null;
			cardAdapter = null;
			pageIndicator = null;
			menuImage = null;
			refreshImage = null;
			shareImage = null;
			stateImage = null;
			cardsLayout = null;
			statusLayout = null;
			actionButton = null;
			stateText = null;
			tipText = null;

		} catch (Exception e) {

		}
	}

	/**
	 * Passing true enables swiping, shows the menu and indicator, and sets running to false.
	 * Passing false does the reverse and also stops any menu animation, such as the bounce started
	 * in onPageSelected.
	 */
	public void setRunning(boolean run) {
		// true enables swiping
		contentPager.setSwipeEnabled(run);
		this.running = !run;

		if (run) {
			menuImage.setVisibility(View.VISIBLE);
			pageIndicator.setVisibility(View.VISIBLE);

		} else {
			menuImage.clearAnimation();
			menuImage.setVisibility(View.GONE);
			pageIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while running is true.
		if (!running) {
			super.onBackPressed();
		}
	}

	/**
	 * Reloads cards and picks the page. With 3 cards, removePosition 2 selects page 2, while 0, a
	 * negative value or 5 selects page 0.
	 */
	public void reloadCards(int removePosition) {
		NotificationHelper.cancelNotification(this, 999998);
		cardAdapter.loadCards();
		int cardCount = cardAdapter.getCount();
		if (removePosition > 0 && removePosition <= cardCount) {
			contentPager.setCurrentItem(removePosition);
		} else {
			contentPager.setCurrentItem(0);
		}

		// The toast appears only when exactly one card remains after the reload.
		if (cardCount == 1) {
			UiUtils.makeToast(getString(StringRes.msg_no_card_on_reload), Toast.LENGTH_SHORT);
		}
	}

	// page scroll state changed; 0 is the idle state
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == 0) {
			// The pending card is applied only once the pager is idle on a different card. If it
			// settles back on that card, the request stays pending for a later idle state.
			if (pendingCardId != -1) {
				// This local shadows the currentPage field and leaves the field untouched.
				int currentPage = contentPager.getCurrentItem();
				if (cardAdapter.getItemId(currentPage) != pendingCardId) {
					LogHelper.log("DASHBOARD_UI", 1,
								"onPageScrollStateChanged : removing : "
									+ pendingCardId);
					cardAdapter.setCardEnabled(pendingCardId, pendingRemoveFlag);
					pendingCardId = -1;
					pendingRemoveFlag = false;
				}
			}
		}
	}

	// page scrolled
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	// page selected
	@Override
	public void onPageSelected(int position) {
		// removeStaleCard receives the page left behind; moving from 1 to 2 passes 1.
		if (!pageChangeSuppressed) {
			int oldPosition = currentPage;
			currentPage = position;
			cardAdapter.removeStaleCard(oldPosition);
		}

		// Landing on the last page, index count-1, bounces the menu icon; with 4 cards that is
		// page 3. Any other page stops the bounce.
		if (position == cardAdapter.getCount() - 1) {
			Animation a = AnimationUtils.loadAnimation(this, AnimRes.bounce);
			if (menuImage != null) {
				menuImage.startAnimation(a);
			}
		} else {
			if (menuImage != null) {
				menuImage.clearAnimation();
			}
		}

	}

	/**
	 * Queues the id to receive setCardEnabled with false on the next idle state away from it;
	 * passing -1 cancels a pending request.
	 */
	public void setPendingCardId(int i) {
		pendingCardId = i;
		pendingRemoveFlag = false;
	}
}
