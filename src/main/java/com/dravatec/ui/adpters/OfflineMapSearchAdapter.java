/*
 * Renders offline-map search results as list rows and lets a tap on a row start a city download or
 * move to the download page. getView recycles row views and keeps one ViewHolder per view, which
 * binds an OfflineMapItem, turns its numeric status into a label and download icon, and handles
 * clicks on the row root. Every holder shares the adapter's context, MKOfflineMap instance and
 * status listener. Starting a download calls mOffline.start, sets the item's status to 2 and then
 * tells the listener.
 */
package com.dravatec.ui.adpters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.dravatec.callbacklistener.OnOfflineItemStatusChangeListener;
import com.dravatec.tools.NetworkUtil;
import com.dravatec.tools.Utility;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.BaiduOfflineMapActivity;
import com.dravatec.ui.customview.YesNoDialog;

/**
 * The row layout is inflated with a null parent, and lint flags that, so the warning is suppressed
 * for the whole class.
 */
@SuppressLint("InflateParams")
public class OfflineMapSearchAdapter extends ArrayListAdapter<OfflineMapItem> {

    /**
     * Used for string resources, toasts, network checks and the activity type check in onClick.
     */
    private Context context;
    private MKOfflineMap mOffline;
    /**
     * May be null, so every call site checks it first.
     */
    private OnOfflineItemStatusChangeListener listener;
    public OfflineMapSearchAdapter(Context context, MKOfflineMap offlineMap, OnOfflineItemStatusChangeListener listener) {
        super(context);
        this.context = context;
        mOffline = offlineMap;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the XML root's layout params are not resolved against the list.
            convertView = inflater.inflate(R.layout.listitem_offline_province_child, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(getItem(position));
        return convertView;
    }

    /**
     * The data field always holds the item the row currently shows, so clicks and the delayed
     * label change act on that item rather than on one bound earlier.
     */
    class ViewHolder implements View.OnClickListener {
        View lyRoot;
        TextView tvCityname;
        TextView tvSize;
        TextView tvStatus;
        ImageView ivDownload;
        private OfflineMapItem data;

        public ViewHolder(View convertView) {
            lyRoot = convertView.findViewById(R.id.lyRoot);
            tvCityname = (TextView) convertView.findViewById(R.id.tvCityname);
            tvSize = (TextView) convertView.findViewById(R.id.tvSize);
            tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            ivDownload = (ImageView) convertView.findViewById(R.id.ivDownload);
            // The listener is on the whole row, not only on the download icon.
            lyRoot.setOnClickListener(this);
        }

        public void setData(OfflineMapItem item) {
            data = item;
            tvCityname.setText(item.getCityName());
            tvSize.setText(Utility.getSizeStr(item.getSize()));
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between statuses.
            if (item.getStatus() == 0) {
                ivDownload.setVisibility(View.VISIBLE);
            } else {
                ivDownload.setVisibility(View.INVISIBLE);
            }
            setTvStatus(tvStatus, item);
        }

        /**
         * Each known status code selects a fixed label, and any code outside 0 to 10 clears it.
         * Example: status 1 with progress 45 shows "(45%)".
         */
        private void setTvStatus(final TextView tvStatus, final OfflineMapItem item) {
            switch (item.getStatus()) {
                case 0:
                    tvStatus.setText("");
                    break;

                case 1:
                    tvStatus.setText("(" + item.getProgress() + "%)");
                    break;

                case 2:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_wait));
                    break;

                case 3:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_pause));
                    break;

                case 4:
                    // Status 4 has two labels, chosen by the item's update flag.
                    if (item.isHavaUpdate()) {
                        tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_update));
                    } else {
                        tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_newest));
                    }
                    break;

                case 5:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_md5_error));
                    break;

                case 6:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_net_error));
                    break;

                case 7:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_io_error));
                    break;
                case 8:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_wifi_error));
                    break;

                case 9:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_format_error));
                    break;

                // After 2000 ms the label switches to the newest text without checking the item's
                // current status, unless the row has been rebound to another item by then.
                case 10:
                    tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_installing));
                    // Handler() binds to the looper of the calling thread, and getView runs on the
                    // main thread, so the runnable can touch the TextView.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (data == item)
                                tvStatus.setText(context.getResources().getString(R.string.baidu_offline_map_newest));
                        }
                    }, 2000);
                    break;

                default:
                    tvStatus.setText("");
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lyRoot) {
                // Only status-0 rows, the ones showing the download icon, start a download. Any
                // other status opens the download page, but only when the context is
                // BaiduOfflineMapActivity.
                if (data.getStatus() == 0) {
                    checkNetWorkStartDownload();
                } else {
                    if (context instanceof BaiduOfflineMapActivity) {
                        ((BaiduOfflineMapActivity) context).toDownloadPage();
                    }
                }
            }
        }
        /**
         * There are three outcomes: with no connection a toast is shown, on Wi-Fi the SSID is
         * checked and the download starts at once, and on any other connection a confirmation
         * dialog appears first.
         */
        private void checkNetWorkStartDownload() {
            if (!NetworkUtil.isNetworkConnected(context)) {
                Toast.makeText(context, context.getResources().getString(R.string.baidu_offline_map_check_network_text0), Toast.LENGTH_SHORT).show();
                return;
            }
            if (NetworkUtil.getNetWorkIsWifi(context)) {
                String ssid = NetworkUtil.getWifiSsid(context);
                // A null SSID, or one containing the fixed marker text, gets the same toast as
                // having no network, and nothing starts.
                if (ssid != null && !ssid.contains("BlackQu")) {
                    int id = data.getCityId();
                    // A city id of zero or less is skipped silently, with no toast and no status
                    // change.
                    if (id > 0) {
                        mOffline.start(id);
                        // The status is set locally to 2, which shows the wait label, without
                        // waiting for the map engine to report.
                        data.setStatus(2);
                        if (listener != null) {
                            listener.statusChanged(data, false);
                        }
                    }
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.baidu_offline_map_check_network_text0), Toast.LENGTH_SHORT).show();
                }
            } else {
                final YesNoDialog yesNoDialog = new YesNoDialog(context, R.style.yes_no_dialog);
                yesNoDialog.show();
                yesNoDialog.tv_title.setText(context.getResources().getString(R.string.baidu_offline_map_check_network_text1));
                // data is read when OK is tapped, so the download is for whichever item the row is
                // bound to at that moment.
                yesNoDialog.tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = data.getCityId();
                        if (id > 0) {
                            mOffline.start(id);
                            data.setStatus(2);
                            if (listener != null) {
                                listener.statusChanged(data, false);
                            }
                        }
                        // The dialog closes even when the city id was rejected.
                        yesNoDialog.dismiss();
                    }
                });
            }
        }
    }

}
