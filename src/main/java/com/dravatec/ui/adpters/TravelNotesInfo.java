/*
 * Turns one trip record read through JGps into display-ready values. The constructor formats the
 * start and end fields as "yyyy-MM-dd HH:mm:ss" strings and parses them back to get the duration
 * in milliseconds. It keeps the point array, then builds a sampled coordinate string and a summed
 * distance from it. getLatLngList thins the same points for a map line and sets maxSpeed as a side
 * effect. All three point methods read gps_point up to total_point, so the array must hold at
 * least that many entries.
 */
package com.dravatec.ui.adpters;

import android.annotation.SuppressLint;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dravatec.jni.JGps;
import com.dravatec.jni.JGpsPoint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 保存从dvr中读出来的某次行车记录信息，包含行程开始与结束时间，行车记录文件名，行驶公里数,最快速度，行驶所用时间
 */
@SuppressLint("SimpleDateFormat")
public class TravelNotesInfo implements Serializable{
	public String startTimes;// 开始时间
	public String endTimes;	 // 结束时间
	public double totalMileage;// 行程总里程
	public int maxSpeed;// 此次行程的最快速度
	public long totalTime; // 此次行程的总时间 单位ms
	public String gpsDataFileName; //gps数据 保存的文件名
	public int total_point; // 总的记录点数
	public JGpsPoint[] gps_point; // 记录点
	/**
	 * "jing_du,wei_du" pairs joined by ";", or null when there are no points.
	 */
	public String LatitudeLongitudePoints; // 起点、中间采样点、终点
	public TravelNotesInfo(JGps gps) { 
		startTimes = String.format("%04d-%02d-%02d %02d:%02d:%02d", gps.startyear, gps.startmon, gps.startday, gps.starthour, gps.startmin, gps.startsec);
		endTimes = String.format("%04d-%02d-%02d %02d:%02d:%02d",gps.endyear, gps.endmon, gps.endday,gps.endhour, gps.endmin,gps.endsec);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date StartDate = null, EndDate = null;
		try {
			StartDate = format.parse(startTimes);
			EndDate = format.parse(endTimes);
			// If either string fails to parse, the exception is printed and totalTime keeps its
			// default of 0.
			totalTime = EndDate.getTime() - StartDate.getTime();
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		total_point = gps.total_point;
		gps_point = gps.gps_point;
		// maxSpeed stays 0 here. Only getLatLngList raises it, from every point, the ones it
		// skips for drawing included.
		maxSpeed = 0;
		// Both calls read total_point and gps_point, so those two fields must be assigned first.
		LatitudeLongitudePoints = getLongitudeLatitudePoints();
		totalMileage = StatisticalDistance();
	}
	
	/**
	 * 获取此次行程的若干经纬度的点，作为开始点结束点和中间点
	 */
	private String getLongitudeLatitudePoints(){ 
		if(total_point > 0){
			StringBuilder sb = new StringBuilder();
			sb.append(gps_point[0].jing_du+","+gps_point[0].wei_du);
			// 按照index来计算的，这个没有保存速度
			if(total_point < 20){ 
				for(int i=1; i<total_point; i++){ 
					sb.append(";"+gps_point[i].jing_du+","+gps_point[i].wei_du);
				}
			}else{
				// 按固定间隔取中间点，最后补上终点
				int every_point_index  = total_point/19; 
				int i;
				for( i=every_point_index; i<total_point; i += every_point_index){ 
					sb.append(";"+gps_point[i].jing_du+","+gps_point[i].wei_du);
				}
				sb.append(";"+gps_point[total_point-1].jing_du+","+gps_point[total_point-1].wei_du);
			}
			return sb.toString();
		}
		return null;
		
	}
	
	/**
	 * Returns the points as Baidu LatLng objects, with wei_du as latitude and jing_du as
	 * longitude, or null when there are none. Larger trips keep every 3rd, 6th or 10th point from
	 * index 0; for example 100 points with a step of 3 keep indexes 0, 3, … 99, which is 34
	 * points.
	 */
	public ArrayList<LatLng> getLatLngList(){ 
		if (total_point > 0) {
			ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
			for(int i=0; i<total_point; i++){
				if(gps_point[i].speed > maxSpeed){
					maxSpeed = gps_point[i].speed;
				}
			}
			if(total_point < 50){ 
				for(int i=0; i<total_point; i++){ 
					latLngList.add(new LatLng(gps_point[i].wei_du, gps_point[i].jing_du));
				}
			}else if(total_point < 300){
				int index = 0;
				while (index < total_point) { 
					latLngList.add(new LatLng(gps_point[index].wei_du, gps_point[index].jing_du));
					index += 3;
				}
				
			}else if(total_point < 3600){ 
				int index = 0;
				while (index < total_point) { 
					latLngList.add(new LatLng(gps_point[index].wei_du, gps_point[index].jing_du));
					index += 6;
				}
				
			}else { 
				int index = 0;
				while (index < total_point) { 
					latLngList.add(new LatLng(gps_point[index].wei_du, gps_point[index].jing_du));
					index += 10;
				}
				
			}
			return latLngList;
		}
		return null;
	}
	
	
	/**
	 * 获取此次行程是总里程
	 * @return
	 */
	public double StatisticalDistance(){ 
		double distance = 0;
		if (total_point >= 2) {
			if(total_point < 10){
				distance = DistanceUtil.getDistance(new LatLng(
						gps_point[0].wei_du,gps_point[0].jing_du),
						new LatLng(gps_point[total_point - 1].wei_du,gps_point[total_point - 1].jing_du));
				
			}else if(total_point < 100){
				int index = 0;
				LatLng last = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
				index +=5;
				while (index < total_point) { 
					LatLng now = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
					distance += DistanceUtil.getDistance(last, now);
					index += 5;
					// Each segment starts where the previous one ended, so the sum follows the
					// sampled path instead of measuring every point from the start.
					last = now;
				}
				

			}else if(total_point < 1000){
				int index = 0;
				LatLng last = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
				index += 10;
				while (index < total_point) { 
					LatLng now = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
					distance += DistanceUtil.getDistance(last, now);
					index += 10;
					last = now;
				}
				
			}else if(total_point < 3600){ 
				int index = 0;
				LatLng last = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
				index += 20;
				while (index < total_point) { 
					LatLng now = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
					distance += DistanceUtil.getDistance(last, now);
					index += 20;
					last = now;
				}
				
			}else if(total_point < 10000){ 
				int index = 0;
				LatLng last = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
				index += 30;
				while (index < total_point) { 
					LatLng now = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
					distance += DistanceUtil.getDistance(last, now);
					index += 30;
					last = now;
				}
			}else { 
				int index = 0;
				LatLng last = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
				index += 50;
				while (index < total_point) { 
					LatLng now = new LatLng(gps_point[index].wei_du, gps_point[index].jing_du);
					distance += DistanceUtil.getDistance(last, now);
					index += 50;
					last = now;
				}
				
			}
		}
		return distance;
	}

}
