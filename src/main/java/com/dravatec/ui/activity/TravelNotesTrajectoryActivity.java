/*
 * Reads a list of track points and a '#'-separated summary string from the launching intent. It
 * draws the points as one polyline on the map and, once the map has loaded, animates the camera to
 * fit them all. The summary fills the time, speed and distance labels: the duration field is
 * divided by 1000 into seconds and formatted by secondToTime, and the distance field is divided by
 * 1000 into kilometers. MapView lifecycle calls are forwarded, and the title bar's back button
 * finishes the screen.
 */
package com.dravatec.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dravatec.tools.NetworkUtil;
import com.dravatec.tools.RecordTrack;
import com.dravatec.ui.R;
import com.dravatec.ui.base.BaseTitleActivity;
import com.dravatec.ui.customview.TitleBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TravelNotesTrajectoryActivity extends BaseTitleActivity implements View.OnClickListener {
	private String TAG = "TravelNotesTrajectoryActivity";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView trajectoryTitle;//轨迹标题
	private TextView averageVelocity;//平均速度
	private TextView totalMileage;//总里程
	private TextView totalTime;//总时间
	private TextView startTimes;//行程开始时间
	private TextView endTimes;//行程结束时间
	private TextView totalTimeDetails;//行程总时间
	private TextView averageSpeed;//平均速度
	private TextView maxSpeed;//最高速度
	private TextView totalMileageDetails;//总里程
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_notes_trajectory);
		mMapView = (MapView) findViewById(R.id.travel_notes_trajectory_map);
		// The map is fetched before setUpMap, which adds its overlay to it.
		mBaiduMap = mMapView.getMap();
		setUpMap();//获取传过来的数据 绘制轨迹
		initView();//获取数据，给text赋值
		//检测网络
		NetworkUtil.checkNetWork(this, getResources().getString(R.string.fragment_travel_notes_check_network_text2));

	}
	
	/**
	 * 绘制轨迹
	 */
	private void setUpMap() {
		// The cast is unchecked; a missing extra gives null, which the branch below only logs.
		ArrayList<LatLng> mTravelNotesListData = (ArrayList<LatLng>)this.getIntent().getSerializableExtra("mTravelNotesListData"); 
		//获取到传过来的seralizable对象并强制转换成需要的类型	
		if (mTravelNotesListData!=null) {
			RecordTrack.d(TAG, "---------setUpMap-------latLngs.size="+mTravelNotesListData.size());
			if (mTravelNotesListData.size()>0) {
				// The points are copied into a new list, which the load callback below also uses.
				final List<LatLng> points = new ArrayList<LatLng>();
				for (int i = 0; i < mTravelNotesListData.size(); i++) {
					points.add(mTravelNotesListData.get(i));
				}
				mBaiduMap.addOverlay(Polyline(points));
				// 地图加载完成后缩放到轨迹范围
				mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				    @Override
				    public void onMapLoaded() {
				    	RecordTrack.d(TAG, "---------setLatLngBounds---------");
				    	mBaiduMap.animateMapStatus(setLatLngBounds(points, mMapView));
				    }
				});
			}else {
				RecordTrack.d(TAG, "---------setUpMap-------latLngs.size=0--");
			}			
		}else {
			RecordTrack.d(TAG, "---------setUpMap-------latLngs=null--");
		}
	}
	
	 private MapStatusUpdate setLatLngBounds(List<LatLng> points,MapView mapView) {
		//获取地图控件宽高（像素）
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : points) {
			// Including each point widens the bounds until they cover the whole track.
			builder=builder.include(point);
		}
		//参数一，包含所有轨迹点的范围。参数二 参数三 地图的宽高。
		return MapStatusUpdateFactory.newLatLngBounds(builder.build(), width, height);
	}

	/**
	 * 初始化控件元素
	 */
	private void initView() {
		trajectoryTitle=(TextView) findViewById(R.id.travel_notes_trajectory_title);
		averageVelocity=(TextView) findViewById(R.id.travel_notes_average_velocity);
		totalMileage=(TextView) findViewById(R.id.travel_notes_total_mileage);
		totalTime=(TextView) findViewById(R.id.travel_notes_total_time);
		startTimes=(TextView) findViewById(R.id.travel_notes_start_times_details);
		endTimes=(TextView) findViewById(R.id.travel_notes_end_times_details);
		totalTimeDetails=(TextView) findViewById(R.id.travel_notes_total_times_details);
		averageSpeed=(TextView) findViewById(R.id.travel_notes_average_speed_details);
		maxSpeed=(TextView) findViewById(R.id.travel_notes_max_speed_details);
		totalMileageDetails=(TextView) findViewById(R.id.travel_notes_total_mileage_details);
		String othreDatas = this.getIntent().getStringExtra("mTravelNotesOthreData");
		RecordTrack.d(TAG, "---------setUpMap------OthreData="+othreDatas);
		// Five fields are expected: start time, end time, max speed, duration and distance. Any
		// other count leaves all labels as the layout set them.
		String [] othreData=othreDatas.split("#");
		if (othreData.length==5) {
			startTimes.setText(othreData[0]);
			// The title is the first ten characters of the start time plus a resource suffix; a
			// shorter start time leaves the title unchanged.
			if (othreData[0].length()>10) {
				String title=othreData[0].substring(0,10)+
						getResources().getString(R.string.fragment_travel_notes_title_text2);
				trajectoryTitle.setText(title);
			}			
			endTimes.setText(othreData[1]);
			maxSpeed.setText(othreData[2]+"km/h");
			// For example, "5400000" becomes 5400 s and displays as "01:30:00".
			long totalTiem=Long.parseLong(othreData[3])/1000;
			String totalTimeStr=secondToTime(totalTiem);
			totalTime.setText(totalTimeStr);
			totalTimeDetails.setText(totalTimeStr);
			//将总里程距离转换为千米
			float totalRangeFloat=Float.parseFloat(othreData[4])/1000;
			//计算平均时速，保留2位小数
			DecimalFormat df=new DecimalFormat("##0.00");
			String totalRange=df.format(totalRangeFloat);
			// For example, a distance of "45000" gives 45.0 km; 45 / (5400 / 3600) = 30, shown as
			// "30.00". The pattern keeps at least one integer digit and exactly two decimals, so
			// 0.5 becomes "0.50".
			String averageSpeedValue=df.format((totalRangeFloat/((float)totalTiem/3600)));
			totalMileage.setText(totalRange);
			totalMileageDetails.setText(totalRange+"km");
			averageVelocity.setText(averageSpeedValue);
			averageSpeed.setText(averageSpeedValue+"km/h");
		}
	}
	
	/**
	 *显示秒转时分秒
	 */
	public static String secondToTime(long second) {
		// Worked example: 90061 s gives day 1, hour (3661 / 3600) 1, minute (61 / 60) 1 and sec 1,
		// so the result is "1天   01:01:01". Below 86400 s the day part is left out.
		long day = second / (24 * 60 * 60); // 天
		long hour = (second % (24 * 60 * 60)) / 3600; // 小时
		long minute = (second % 3600) / 60; // 分钟
		long sec = second % 60;  // 秒
		String time=null;
		if(day>0){
			time=day+"天   "+String.format("%02d",hour)+":"+String.format("%02d",minute)+":"+String.format("%02d", sec);
		}else{
			time=String.format("%02d",hour)+":"+String.format("%02d",minute)+":"+String.format("%02d", sec);
		}
		return time;
	}
	
	@Override
	protected void onPause() {
		// The MapView gets its own pause, resume and destroy calls alongside the activity's.
		mMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * 初始化标题布局
	 */
	@Override
	protected void initTitleBar(TitleBar titlebar) {
		titlebar.setCenterTitle(getResources().getString(R.string.activity_travel_notes_title_text));
		// Passing this as the listener routes the left button's clicks to onClick below.
		titlebar.setLeftImageButton(R.drawable.transparent, R.drawable.orange_backarrow, View.VISIBLE, this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_imagebutton:
			 finish();
			break;

		default:
			break;
		}
	}
	
	private PolylineOptions Polyline(List<LatLng> points){
		// The line is 18 pixels wide, and its color is an opaque ARGB value (alpha 0xff).
		PolylineOptions polyline=new PolylineOptions();
		polyline.width(18);//宽度
		polyline.color(0xff5C9FFF);//颜色
		polyline.points(points);
		return polyline;
	}
}
