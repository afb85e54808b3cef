/*
 * Abstract base for settings screens that show a RecyclerView list backed by a
 * SettingsListAdapter. The fragment itself listens for item clicks. Subclasses fill the list in
 * onCreate2 through addItem, and onCreateView then attaches the filled adapter. The item helpers
 * all forward to the adapter.
 */
package com.bratavio.platform.contactsearch;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.settings.ItemClickListener;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ui.ViewIds;
import com.bratavio.platform.views.DividerItemDecoration;

public abstract class SettingsFragment extends BaseFragment implements ItemClickListener {

    /**
     * Replaced with a new adapter on every onCreate.
     */
    public SettingsListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before the super call: BaseFragment.onCreate runs the subclasses' onCreate2,
        // which adds the items to this adapter. onCreateView hands it to the list.
        adapter = createAdapter();
        adapter.setOnItemClickListener(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.frg_settings, root, false);
        RecyclerView lstSettings = (RecyclerView) view.findViewById(ViewIds.lstSettings);
        lstSettings.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list's own size does not depend on the adapter contents, so item changes need no
        // relayout of the RecyclerView.
        lstSettings.setHasFixedSize(true);
        lstSettings.addItemDecoration(new DividerItemDecoration(getActivity(), true));
        lstSettings.setAdapter(adapter);
        return view;
    }

    /**
     * The adapter only exists once onCreate has started, so call this from onCreate2 or later.
     */
    public final void addItem(SettingsItem item) {
        adapter.addItem(item);
    }

    /**
     * The position is the item's index in the adapter.
     */
    public final void setItemChecked(int position, boolean isChecked) {
        adapter.setItemCheckedAt(position, isChecked);
    }

    public final void setItemEnabled(int position, boolean isEnabled) {
        adapter.setItemCheckedById(position, isEnabled);
    }

    /**
     * Override this to supply a different adapter. It is called once per onCreate
     * call.
     */
    protected SettingsListAdapter createAdapter() {
        return new SettingsListAdapter();
    }
}
