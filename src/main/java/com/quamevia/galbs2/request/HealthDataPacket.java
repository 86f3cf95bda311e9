package com.quamevia.galbs2.request;

import com.quamevia.commons.util.PacketWriter;

/**
 * A health reading typed in by the user: its time (19, as the server's China time), then for blood
 * pressure the systolic, diastolic and pulse (2 each, as ThresholdPacket writes its limits), for
 * temperature the degrees (8, as BodyTemperaturePacket writes its limits).
 */
public class HealthDataPacket extends AbstractPacket {

    private String time;
    private int[] pressures;
    private double temperature;

    private RequestInfo target;

    public HealthDataPacket(String time, int systolic, int diastolic, int pulse, RequestInfo target) {
        this.time = time;
        this.pressures = new int[] {systolic, diastolic, pulse};
        this.target = target;
    }

    public HealthDataPacket(String time, double temperature, RequestInfo target) {
        this.time = time;
        this.temperature = temperature;
        this.target = target;
    }

    @Override
    public void setState(boolean allow) {
        // DO NOTHING
    }

    @Override
    public void writeBody(PacketWriter writer) {
        writer.writeString(this.time, 19);
        if (this.pressures != null) {
            for (int pressure : this.pressures) {
                writer.writeInt(pressure, 2);
            }
        } else {
            writer.writeDouble(this.temperature, 8);
        }
    }

    @Override
    public int getBodyLength() {
        return 19 + (this.pressures != null ? 3 * 2 : 8);
    }

    @Override
    public RequestInfo getTarget() {
        return this.target;
    }

    @Override
    public int getState() {
        return -1;
    }
}
