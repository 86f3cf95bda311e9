package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.utils.BaiduCoordUtils;
import com.quamevia.galbs2.utils.CoordTransformUtils;

public class FencePacket2 extends AbstractPacket {

    private int state;

    /**
     * Defaults to true, which selects the Baidu path in writeBody unless the three-argument
     * constructor sets it otherwise.
     */
    private boolean useBaiduCoords = true;

    private EleFence fence;

    private RequestInfo target;

    public FencePacket2(EleFence fence, RequestInfo target) {
        this.fence = fence;
        this.target = target;
    }

    /**
     * The Boolean is unboxed into the field, so passing null throws NullPointerException.
     */
    public FencePacket2(Boolean useBaiduCoords, EleFence fence, RequestInfo target) {
        this.useBaiduCoords = useBaiduCoords;
        this.fence = fence;
        this.target = target;
    }

    @Override
    public void setState(boolean allow) {
        this.state = allow ? 1 : 2;
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeInt(this.state, 1);

        writer.writeInt(this.fence.getFenceType(), 1);
        writer.writeInt(this.fence.getAlertType(), 1);

        writer.writeInt(this.fence.getAlertTime(), 4);

        writer.writeString(this.fence.getTitle(), 50);

        // Both branches fill lon and lat from the converted point. The fence getters are passed
        // latitude first, but the body receives longitude first.
        double lon = 0;
        double lat = 0;

        if (useBaiduCoords) {
            com.baidu.mapapi.model.LatLng coords = BaiduCoordUtils.reverseConvert(
                    new com.baidu.mapapi.model.LatLng(this.fence.getLat(), this.fence.getLon()));
            lon = coords.longitude;
            lat = coords.latitude;
        } else {
            com.google.android.gms.maps.model.LatLng coords =
                    CoordTransformUtils.gcj02ToWgs84(this.fence.getLat(), this.fence.getLon());
            lon = coords.longitude;
            lat = coords.latitude;
        }
        writer.writeDouble(lon, 8);
        writer.writeDouble(lat, 8);

        writer.writeInt(this.fence.getRadius(), 4);
    }

    @Override
    public int getBodyLength() {
        // 1+1+1+4+50+8+8+4 = 77, one term for each write in writeBody.
        return 1 + 1 + 1 + 4 + 50 + 8 + 8 + 4;
    }

    @Override
    public RequestInfo getTarget() {
        return this.target;
    }

    @Override
    public int getState() {
        return this.state;
    }
}
