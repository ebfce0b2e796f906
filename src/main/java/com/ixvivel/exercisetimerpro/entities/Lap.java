/*
 * A Time that also carries a lap total kept as a plain string.
 */
package com.ixvivel.exercisetimerpro.entities;

public class Lap extends Time {

    private String totalLapTime;

    public String getTotalLapTime() {
        return totalLapTime;
    }

    public void setTotalLapTime(String totalLapTime) {
        this.totalLapTime = totalLapTime;
    }
}
