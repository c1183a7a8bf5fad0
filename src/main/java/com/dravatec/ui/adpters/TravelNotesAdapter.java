/*
 * Backs the trip list. Each TravelNotesInfo row shows its start and end time and a static route
 * map, whose request string is built from the trip's point list and fetched through
 * AsyncBitmapLoader. Tapping the map opens TravelNotesTrajectoryActivity with the trip's
 * coordinates and figures, and the delete button opens a confirmation dialog. Confirming deletes
 * the trip's GPS data file, drops its name from the shared GpsFiles.GpsFilesList and subtracts its
 * time and mileage from TravelNotesFragment's static totals. It then removes the row and its
 * cached map and asks the fragment to refresh its summary text.
 */
package com.dravatec.ui.adpters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravatec.tools.AsyncBitmapLoader;
import com.dravatec.tools.GpsFiles;
import com.dravatec.tools.IcarFiles;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.activity.TravelNotesTrajectoryActivity;
import com.dravatec.ui.customview.YesNoDialog;
import com.dravatec.ui.fragment.TravelNotesFragment;

import java.io.File;
import java.util.ArrayList;

public class TravelNotesAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Owning fragment. Only setTravelNotesText is called on it, after a delete, so its text
     * follows the reduced totals.
     */
    private TravelNotesFragment mTravelNotesFragment;
    private ArrayList<TravelNotesInfo> mTravelNotesList;
    private LayoutInflater layoutInflater;
    private AsyncBitmapLoader imageLoader;
    private static final String TAG = "VideoRecListAdpter";

    public TravelNotesAdapter(Context context, TravelNotesFragment fragment, ArrayList<TravelNotesInfo> list) {
        this.mContext = context;
        this.mTravelNotesList = list;
        this.mTravelNotesFragment = fragment;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.imageLoader = new AsyncBitmapLoader(mContext);
    }

    /**
     * Stores the given list reference, so deletions made here also shrink the caller's list.
     */
    public void updataList(ArrayList<TravelNotesInfo> list) {
        mTravelNotesList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mTravelNotesList != null) {
            return mTravelNotesList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mTravelNotesList != null) {
            return mTravelNotesList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.travel_notes_item, null);
            holder.mapBg = (ImageView) view.findViewById(R.id.travel_notes_image_map);
            holder.dateTimes = (TextView) view.findViewById(R.id.travel_notes_date_times);
            holder.deleteBt = (LinearLayout) view.findViewById(R.id.travel_notes_delete_button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        String mapUrl;
        // A row whose position is past the end of the list is returned unchanged, with whatever a
        // recycled view last showed.
        if (mTravelNotesList != null && mTravelNotesList.size()>position) {
            TravelNotesInfo travelNotesInfo = mTravelNotesList.get(position);
            holder.dateTimes.setText(travelNotesInfo.startTimes + " —— " + travelNotesInfo.endTimes);

            // The request embeds the trip's point string along with a fixed size and path style.
            // The same string is later passed to deleteImage as the cache key when the trip is
            // removed.
            mapUrl = "http://api.map.baidu.com/staticimage?width=600&height=400&paths=" + travelNotesInfo.LatitudeLongitudePoints + "&pathStyles=0x5c9fff,5,1";
            // The request string is set as the image view's tag before loadImage, which receives
            // both the view and the string.
            holder.mapBg.setTag(mapUrl);
            Bitmap bitmap = imageLoader.loadImage(holder.mapBg, mapUrl);
            // A null result falls back to a light gray background, which also clears a recycled
            // row's previous map.
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                holder.mapBg.setBackground(drawable);
            } else {
                holder.mapBg.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
            }

            holder.mapBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordTrack.d(TAG, "------------mapBg----setOnClickListener----myUrl=" + mapUrl);
                    Intent intent = new Intent(mContext, TravelNotesTrajectoryActivity.class);
                    // The trip is read from the list again by position at click time, so a tap
                    // after the list has changed gets whatever item now sits there.
                    TravelNotesInfo travelNotesInfo = mTravelNotesList.get(position);
                    intent.putExtra("mTravelNotesListData", travelNotesInfo.getLatLngList());
                    // Five values joined by '#' in this order: start time, end time, maximum
                    // speed, total time and total mileage.
                    intent.putExtra("mTravelNotesOthreData", travelNotesInfo.startTimes + "#" +
                            travelNotesInfo.endTimes + "#" +
                            travelNotesInfo.maxSpeed + "#" +
                            travelNotesInfo.totalTime + "#" +
                            travelNotesInfo.totalMileage);
                    mContext.startActivity(intent);
                }
            });

            holder.deleteBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showdeleteDialog(position, mapUrl);
                }
            });
        }

        return view;
    }

    private void showdeleteDialog(final int position, final String mapUrl) {
        // The title is set only after show(), and only the OK button gets a listener here.
        final YesNoDialog yesNoDialog = new YesNoDialog(mContext, R.style.yes_no_dialog);
        yesNoDialog.show();
        yesNoDialog.tv_title.setText(mContext.getResources().getString(R.string.detele_travel_notes));
        yesNoDialog.tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bounds are checked again because the list may have shrunk between opening the
                // dialog and confirming.
                if (mTravelNotesList != null && mTravelNotesList.size()>position) {
                    TravelNotesInfo travelNotesInfo = mTravelNotesList.get(position);
                    File file = new File(IcarFiles.GpsDataPath + travelNotesInfo.gpsDataFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    // The same index is tried first: if the name there matches, it is removed
                    // directly; otherwise the first equal name anywhere in the list is removed.
                    // For example, deleting trip b at position 1 when GpsFilesList is [a, b, c]
                    // removes index 1 at once, while [b, a, c] makes the loop find b at index 0.
                    // If GpsFilesList has no more entries than position, it is left alone.
                    if(GpsFiles.GpsFilesList.size() > position) {
                        if (!GpsFiles.GpsFilesList.get(position).equals(travelNotesInfo.gpsDataFileName)) {
                            for (int i = 0; i < GpsFiles.GpsFilesList.size(); i++) {
                                if (GpsFiles.GpsFilesList.get(i).equals(travelNotesInfo.gpsDataFileName)) {
                                    GpsFiles.GpsFilesList.remove(i);
                                    break;
                                }
                            }
                        }else{
                            GpsFiles.GpsFilesList.remove(position);
                        }
                    }
                    // The static totals shared with the fragment lose this trip's time and mileage
                    // before the fragment text is refreshed.
                    TravelNotesFragment.l_totalTime -= travelNotesInfo.totalTime;
                    TravelNotesFragment.d_totalMileage -= travelNotesInfo.totalMileage;
                    mTravelNotesList.remove(position);
                    imageLoader.deleteImage(mapUrl);
                    mTravelNotesFragment.setTravelNotesText();
                    notifyDataSetChanged();
                }
                // The dialog closes whether or not the deletion ran.
                yesNoDialog.dismiss();
            }
        });
    }

    private class ViewHolder {
        public ImageView mapBg;
        public TextView dateTimes;
        public LinearLayout deleteBt;
    }
}
