/*
 * Builds Google Maps marker icons and geocodes addresses through the Google Geocoding web service.
 * Icon methods read a frame image from the theme, pick an inner image and composite the two so the
 * inner image shows only inside the frame. geocodeAddress sends a "first--second" address to
 * requestGeocode, takes the first result from parseGeocodeResult and keeps it only if
 * matchesAddress finds the address parts in its label; any failure gives null.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.quamevia.cloud.context.ContextRegistry;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.model.MapPoint;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGeocodeUtils {
	public static final String mapUrl = "https://maps.google.com";
	
	/**
	 * The output has the frame's size; the inner icon is scaled to about 35 dp wide, centred
	 * horizontally and set a quarter of the way down the spare height. E.g. a 100×120 px frame and
	 * a 70×70 icon give drawLeft 15 and drawTop about 12, each plus its small dp padding, the top
	 * one negative so the icon moves up.
	 */
	public static Bitmap composeMarkerIcon(Context context, Bitmap centerIcon, Bitmap markerIcon) {
		int width = centerIcon.getWidth();
		int height = centerIcon.getHeight();
		
		BitmapDrawable emptyOuterMarker = new BitmapDrawable(centerIcon);
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		int markerWidth = DensityUtils.dpToPx(context, 35);
		float scaleRatio = (markerWidth + 0.05F) / markerIcon.getWidth();
		
		markerIcon = HdImageLoader.scaleBitmap(markerIcon, scaleRatio);
		
		markerIcon = HdImageLoader.toHdBitmap(markerIcon);
		
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		
		int paddingLeft = DensityUtils.dpToPx(context, 0.35F);
		int paddingTop = DensityUtils.dpToPx(context, -0.88F);
		
		int drawLeft = (int)((width - markerIcon.getWidth()) * 0.5 + paddingLeft);
		int drawTop = (int)(paddingTop + (height - markerIcon.getHeight()) * 0.25);
		
		canvas.drawBitmap(markerIcon, drawLeft, drawTop, paint);
		
		// The xfermode applies when the layer is restored: with DST_ATOP the frame drawn in the
		// layer is the source, so the inner icon survives only where the frame is opaque, the
		// frame fills where the icon is absent, and everything outside the frame becomes
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		
		RectF rectF = new RectF(0, 0, width, height);
		emptyOuterMarker.setBounds(0, 0, width, height);
		canvas.saveLayer(rectF, paint, Canvas.ALL_SAVE_FLAG);
		emptyOuterMarker.draw(canvas);
		canvas.restore();
		return bmp;
	}
	
	public static BitmapDescriptor getDefaultMarkerIcon(Context context) {
		// Reads the theme's position_center_icon, falling back to map_mark_head when the theme
		// does not set it; the TypedArray is recycled once the id is read.
		TypedArray drawables = context.obtainStyledAttributes(new int[]{ R.attr.position_center_icon });
		int defaultIcon = drawables.getResourceId(0, R.drawable.map_mark_head);
		drawables.recycle();
		
		Bitmap centerIcon = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
		
		Bitmap markerIcon = HdImageLoader.loadDefaultIcon(context);
		
		markerIcon = composeMarkerIcon(context, centerIcon, markerIcon);
		
		return BitmapDescriptorFactory.fromBitmap(markerIcon);
	}
	
	public static BitmapDescriptor getMarkerIconForType(String type, Context context) {
		TypedArray drawables = context.obtainStyledAttributes(new int[]{ R.attr.position_center_icon });
		int defaultIcon = drawables.getResourceId(0, R.drawable.map_mark_head);
		drawables.recycle();
		
		Bitmap centerIcon = BitmapFactory.decodeResource(context.getResources(), defaultIcon);
		
		Bitmap markerIcon = HdImageLoader.loadDefaultIcon(context);
		// A null type gives the default icon, "1" the gps drawable, "2" the wifi drawable, and any
		// other string the lbs drawable.
		if (type == null) {
			markerIcon = HdImageLoader.loadDefaultIcon(context);
		} else if ("1".equals(type)) {
			markerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gps);
		} else if ("2".equals(type)) {
			markerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.wifi);
		} else {
			markerIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.lbs);
		}
		
		markerIcon = composeMarkerIcon(context, centerIcon, markerIcon);
		
		return BitmapDescriptorFactory.fromBitmap(markerIcon);
	}
	
	public static LatLng geocodeAddress(String address, boolean isChinese) {
		LatLng position = null;
		
		// Collapses a doubled 市 before the separator so the city part can be found in the geocoded
		// label.
		address = address.replace("市市--", "市--");
		
		JSONObject response = requestGeocode(address, isChinese);
		MapPoint mapPoint = parseGeocodeResult(response);
		if (mapPoint != null && matchesAddress(mapPoint.getLabel(), address, isChinese)) {
			position = mapPoint.getPosition();
		}
		
		return position;
	}
	
	/**
	 * Reads only results[0]; an empty results array or a missing geometry, location or
	 * formatted_address throws inside the try and yields null, as does a null json.
	 */
	private static MapPoint parseGeocodeResult(JSONObject json) {
		MapPoint mapPoint = null;
		if (json != null) {
			try {
				Double lat = ((JSONArray) json.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
				Double lng = ((JSONArray) json.get("results")).getJSONObject(0)
						.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
				LatLng p = new LatLng(lat, lng);
				String label = ((JSONArray) json.get("results")).getJSONObject(0).getString("formatted_address");
				mapPoint = new MapPoint(p, label);
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("GMapUtil", e.getMessage());
			}
		}
		return mapPoint;
	}
	
	private static boolean matchesAddress(String geocodedAddress, String address, boolean isChinese) {
		boolean isMatched = false;
		
		// Only an address with exactly one "--", giving two parts, can match; anything else
		// returns false.
		String[] addrParts = address.split("--");
		if (addrParts.length == 2) {
			String city = addrParts[0];
			String keyword = addrParts[1];
			
			// Chinese addresses read city--place: e.g. "北京市--西直门地铁站" needs "北京市" in the label plus
			// either "西直门地铁站" or "西直门".
			if (isChinese) {
				city = addrParts[0];
				keyword = addrParts[1].replace("地铁站", "");
				if (geocodedAddress.contains(city) && (geocodedAddress.contains(addrParts[1]) || geocodedAddress.contains(keyword))) {
					isMatched = true;
				}
			} else {
				// Other addresses read the other way round, place--city: "Main St,--Springfield
				// City" gives keyword "main st" and city "springfield", both compared in lower
				// case.
				city = addrParts[1].toLowerCase().replace("city", "").trim();
				keyword = addrParts[0].toLowerCase();
				int lastCommaPos = keyword.lastIndexOf(",");
				if (lastCommaPos >= 0 && lastCommaPos == keyword.length() - 1) {
					keyword = keyword.substring(0, lastCommaPos);
				}
				// A label for which TextEncodingUtils.containsCjk returns true is accepted without
				// comparing the parts.
				if (TextEncodingUtils.containsCjk(geocodedAddress)) {
					isMatched = true;
				} else if (geocodedAddress.toLowerCase().contains(city) && 
						geocodedAddress.toLowerCase().contains(keyword)) {
					isMatched = true;
				}
			}
		}
		
		return isMatched;
	}
	
	/**
	 * Creates a fresh client per call and shuts its connection manager in finally; a non-200
	 * status, an empty body, unparsable JSON or any exception leaves the result null.
	 */
	private static JSONObject requestGeocode(String address, boolean isChinese) {
		JSONObject geocodeResult = null;
		
		HttpClient client = new DefaultHttpClient();
		try {
			String content = null;
			// The separator is dropped only here, after geocodeAddress kept it for matching, so
			// the service receives the two parts joined directly.
			address = address.replace("--", "");
			
			// Addresses are URL encoded before being placed in the URL.
			address = URLEncoder.encode(address, "UTF-8");
			
			String encodedAddr = address;
			// The host comes from the url_google_maps string resource through ContextRegistry, not
			// from mapUrl, and the language from AppUtils.getLocaleTag.
			String url = String.format("%s/maps/api/geocode/json?address=%s&sensor=true&language=%s",
					ContextRegistry.get().getContext().getString(R.string.url_google_maps), encodedAddr,
					AppUtils.getLocaleTag());
			HttpGet get = new HttpGet(url);
			get.addHeader("Content-Type","text/json; charset=UTF-8");
			get.addHeader("Accept","*/*");
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				content = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			
			if (content == null || TextUtils.isEmpty(content.trim())) {
				
			} else {
				new JSONObject();
				try {
					geocodeResult = new JSONObject(content) ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return geocodeResult;
	}
}
