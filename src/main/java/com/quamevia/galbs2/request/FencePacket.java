/*
 * Builds a fence request: the header, then a 127-byte body with mode, fence type, alert type and
 * time, title, coordinates, radius and name. setState should be called before writing, because
 * mode starts at 0 and only setState makes it 1 or 2. Fence coordinates are converted before
 * sending, by a Baidu reverse conversion or a GCJ-02 to WGS-84 transform, chosen by
 * useBaiduCoords.
 */
package com.quamevia.galbs2.request;

import com.baidu.mapapi.model.LatLng;
import com.quamevia.commons.util.PacketWriter;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.CoordTransformUtils;

/**
 * Fence manage request.
 * 
 */
public class FencePacket extends AbstractPacket {

	private int mode;
	/**
	 * Stays true when the three-argument constructor is used.
	 */
	private boolean useBaiduCoords = true;
	private EleFence fence;
	private String fenceName;
	private RequestInfo info;

	public FencePacket(Boolean useBaiduCoords, String fenceName, EleFence fence, RequestInfo info) {
		// Unboxing the Boolean argument throws NullPointerException if it is null.
		this.useBaiduCoords = useBaiduCoords;
		this.fenceName = fenceName;
		this.fence = fence;
		this.info = info;
	}

	public FencePacket(String fenceName, EleFence fence, RequestInfo info) {
		this.fenceName = fenceName;
		this.fence = fence;
		this.info = info;
	}

	@Override
	public void setState(boolean state) {
		// true gives mode 1, false gives mode 2.
		this.mode = (state ? 1 : 2);
	}

	@Override
	public void writeBody(PacketWriter writer) {
		writer.write(mode, 1);
		writer.write(fence.getFenceType(), 1);
		writer.write(fence.getAlertType(), 1);
		writer.write(fence.getAlertTime(), 4);
		writer.writeText(fence.getTitle(), 50);

		double lng = 0.0D;
		double lat = 0.0D;
		if (useBaiduCoords) {
			LatLng point = BaiduCoordUtils.reverseConvert(new LatLng(fence.getLat(), fence.getLon()));
			lng = point.longitude;
			lat = point.latitude;
		} else {
			com.google.android.gms.maps.model.LatLng p = CoordTransformUtils.gcj02ToWgs84(fence.getLat(),
					fence.getLon());
			lng = p.longitude;
			lat = p.latitude;
		}

		// Longitude is written before latitude, each in an 8-byte field.
		writer.write(lng, 8);
		writer.write(lat, 8);
		writer.write(fence.getRadius(), 4);
		writer.writeText(fenceName, 50);
	}

	@Override
	public int getBodyLength() {
		// 1+1+1+4+50+8+8+4+50 = 127, the sum of the widths in writeBody.
		return 127;
	}

	@Override
	public RequestInfo getTarget() {
		return info;
	}

	@Override
	public int getState() {
		return mode;
	}
}
