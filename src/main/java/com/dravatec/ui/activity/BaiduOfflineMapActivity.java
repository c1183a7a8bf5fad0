/*
 * Shows the Baidu offline-map city catalogue in one list and, on the download page, the queued
 * cities in a second list, one list visible at a time. Both adapters share the same MKOfflineMap
 * and take this activity as their status listener. Back, from the key or the title-bar arrow,
 * first returns from the download page to the catalogue and finishes the activity only when the
 * catalogue is already showing.
 */
package com.dravatec.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.dravatec.callbacklistener.OnOfflineItemStatusChangeListener;
import com.dravatec.ui.R;
import com.dravatec.ui.adpters.OfflineMapItem;
import com.dravatec.ui.adpters.OfflineMapSearchAdapter;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline maps: the catalogue's cities, and a download page listing the queued ones.
 */
public class BaiduOfflineMapActivity extends BaseTitleActivity implements View.OnClickListener, OnOfflineItemStatusChangeListener {

	private MKOfflineMap mOffline;
	private ListView lvWholeCountry;
	private ListView lvDown;
	private OfflineMapSearchAdapter cityAdapter;
	private OfflineMapSearchAdapter downAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_offline_map);
		mOffline = new MKOfflineMap();
		lvWholeCountry = (ListView) findViewById(R.id.lvWholeCountry);
		lvDown = (ListView) findViewById(R.id.lvDown);
		cityAdapter = new OfflineMapSearchAdapter(this, mOffline, this);
		// The catalogue starts at status 0, except queued cities, which toItems marks 2.
		cityAdapter.setList(toItems(mOffline.getOfflineCityList(), 0));
		lvWholeCountry.setAdapter(cityAdapter);
		downAdapter = new OfflineMapSearchAdapter(this, mOffline, this);
		lvDown.setAdapter(downAdapter);
	}

	/**
	 * Builds one item per city with the given status, switching it to 2 (waiting) when the city's
	 * ID is in the queue; e.g. cities A and B with B queued give A at 0 and B at 2 for
	 * toItems(cities, 0).
	 */
	private List<OfflineMapItem> toItems(List<MKOLSearchRecord> cities, int status) {
		List<OfflineMapItem> items = new ArrayList<OfflineMapItem>();
		// The queue is fetched once per call and scanned for every city, so the work grows with
		// cities times queued cities.
		List<MKOLSearchRecord> queue = mOffline.getQueuedCityList();
		for (MKOLSearchRecord city : cities) {
			OfflineMapItem item = new OfflineMapItem(city.cityID, city.cityName, city.size);
			item.setStatus(status);
			for (MKOLSearchRecord queued : queue) {
				if (queued.cityID == city.cityID) {
					item.setStatus(2);
				}
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * Shows the download page with the queued cities, all waiting.
	 */
	public void toDownloadPage() {
		// Rebuilt on each visit so it shows the queue at that moment; every queued city is already
		// 2, so each item is waiting.
		downAdapter.setList(toItems(mOffline.getQueuedCityList(), 2));
		lvWholeCountry.setVisibility(View.GONE);
		lvDown.setVisibility(View.VISIBLE);
		mTitleBar.setCenterTitle(getResources().getString(R.string.baidu_offline_map_download_management));
	}

	/**
	 * Leaves the download page for the city list; false when the city list is already showing.
	 */
	private boolean backToCityList() {
		// The download list's visibility is what records which page is showing.
		if (lvDown.getVisibility() != View.VISIBLE) {
			return false;
		}
		lvDown.setVisibility(View.GONE);
		lvWholeCountry.setVisibility(View.VISIBLE);
		mTitleBar.setCenterTitle(getResources().getString(R.string.baidu_offline_map_title_text));
		return true;
	}

	@Override
	public void statusChanged(OfflineMapItem item, boolean delete) {
		cityAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initTitleBar(TitleBar titleBar) {
		titleBar.setCenterTitle(getResources().getString(R.string.baidu_offline_map_title_text));
		titleBar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when it left the download page; otherwise the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && backToCityList()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_imagebutton:
			// Same rule as the Back key: leave the download page first, finish only from the
			// catalogue.
			if (!backToCityList()) {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
