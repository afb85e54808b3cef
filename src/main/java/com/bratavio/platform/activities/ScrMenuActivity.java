package com.bratavio.platform.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.dashboard.components.MenuAdapter;
import com.bratavio.platform.dashboard.components.OnItemClickListener;
import com.bratavio.platform.dashboard.components.QHLayoutManager;
import com.bratavio.platform.settings.ui.activities.ScrGlobalSettings;
import com.bratavio.platform.ui.ViewIds;

/**
 * The feature menu opened from the dashboard. It lists the features in three sections (optimize,
 * privacy, secure), each entry opening its feature screen. The section tabs on top scroll the list
 * to their header and follow the scrolling (MenuScrollListener). Menu entries changed by the
 * feature modules arrive on the dashboard target (39) as event 98 and replace the shown entry
 * (MenuUpdateRunnable); MenuSetupRunnable reloads the list when the screen comes back.
 */
public class ScrMenuActivity extends BaseFragmentActivity
        implements Handler2, OnItemClickListener, View.OnClickListener {

    private static final String TAG = "DASHBOARD_UI";

    /** Header types of the three menu sections, as MenuLoadTask publishes them. */
    private static final int[] HEADER_TYPES = {0, 5, 16};

    MenuAdapter menuAdapter;

    /** Last first-visible position seen by MenuScrollListener. */
    int menuPosition;

    /** True while the list scrolls back towards its top. */
    boolean scrollingBack;

    private RecyclerView menuList;
    private QHLayoutManager layoutManager;
    private final View[] headerViews = new View[3];
    private final ImageView[] headerIcons = new ImageView[3];
    private final TextView[] headerTitles = new TextView[3];
    private boolean resumedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_menu);

        headerViews[0] = findViewById(ViewIds.llOptimizeHeader);
        headerViews[1] = findViewById(ViewIds.llPrivacyHeader);
        headerViews[2] = findViewById(ViewIds.llSecureHeader);
        headerIcons[0] = (ImageView) findViewById(ViewIds.ivOptimizeHeader);
        headerIcons[1] = (ImageView) findViewById(ViewIds.ivPrivacyHeader);
        headerIcons[2] = (ImageView) findViewById(ViewIds.ivSecureHeader);
        headerTitles[0] = (TextView) findViewById(ViewIds.tvOptimizeHeader);
        headerTitles[1] = (TextView) findViewById(ViewIds.tvPrivacyHeader);
        headerTitles[2] = (TextView) findViewById(ViewIds.tvSecureHeader);
        for (View header : headerViews) {
            header.setOnClickListener(this);
        }
        findViewById(ViewIds.ivSettings).setOnClickListener(this);
        findViewById(ViewIds.ivShowMenu).setOnClickListener(this);

        menuList = (RecyclerView) findViewById(ViewIds.rvMenuList);
        layoutManager = new QHLayoutManager(this);
        menuList.setLayoutManager(layoutManager);
        menuAdapter = new MenuAdapter();
        menuAdapter.setOnItemClickListener(this);
        menuList.setAdapter(menuAdapter);
        menuList.addOnScrollListener(new MenuScrollListener(this));
        selectHeader(0);

        ApplicationManager.getInstance().addNotifier(39, this, 1000);
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list built in onCreate is fresh; later returns reload it, as the features shown may
        // have changed state meanwhile.
        if (resumedOnce) {
            new Handler().post(new MenuSetupRunnable(this));
        }
        resumedOnce = true;
    }

    @Override
    protected void onDestroy() {
        ApplicationManager.getInstance().removeNotifier(39, this, 1000);
        ApplicationManager.getInstance().removeNotifier(6, this, 0);
        if (menuList != null) {
            menuList.setAdapter(null);
        }
        menuAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(DashboardEntry entry, View view, int index) {
        LogHelper.log(TAG, 1, "ScrMenuActivity: menu item clicked : " + entry.getType());
        if (entry instanceof DashboardActionEntry) {
            Intent intent = ((DashboardActionEntry) entry).getIntent();
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.ivShowMenu) {
            finish();
        } else if (viewId == ViewIds.ivSettings) {
            startActivity(new Intent(this, ScrGlobalSettings.class));
        } else {
            for (int i = 0; i < headerViews.length; i++) {
                if (viewId == headerViews[i].getId()) {
                    scrollToHeader(HEADER_TYPES[i]);
                    break;
                }
            }
        }
    }

    private void scrollToHeader(int headerType) {
        int position = menuAdapter.getHeaderPosition(headerType);
        if (position != -1) {
            selectHeader(headerType);
            menuList.smoothScrollToPosition(position);
        }
    }

    /**
     * Marks the section tab of the given header type (0, 5 or 16) as the selected one.
     */
    void selectHeader(int headerType) {
        for (int i = 0; i < HEADER_TYPES.length; i++) {
            boolean selected = HEADER_TYPES[i] == headerType;
            headerViews[i].setSelected(selected);
            headerIcons[i].setSelected(selected);
            headerTitles[i].setSelected(selected);
        }
        menuPosition = layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Menu entries that a feature changed arrive as event 98 with the new entry.
     */
    @Override
    public int handle(int eventId, Object data) {
        if (eventId == 98 && data instanceof DashboardEntry) {
            runOnUiThread(new MenuUpdateRunnable(this, data));
        }
        return 2;
    }
}
