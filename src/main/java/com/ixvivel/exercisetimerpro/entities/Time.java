/*
 * Holds a duration both as total milliseconds and as zero-padded hour, minute, second and
 * millisecond strings, along with its id, workout id and break flag. Each string setter re-pads
 * through setUpTime. setTotalTime splits milliseconds into the strings, and
 * convertStringToTotalTime rebuilds the total from them.
 */
package com.ixvivel.exercisetimerpro.entities;

import java.io.Serializable;

public class Time implements Serializable {

    private static final int SECOND = 1000;
    private static final int MINUTE = 60000;
    private static final int HOUR = 3600000;

    private int id, idWorkout;
    private String ms = "0";
    private String sec = "0";
    private String min = "0";
    private String hours = "0";
    private int totalTime = 0;
    private boolean isBreak;

    public Time() {
        // Pads the default "0" strings, giving 00:00:00:000.
        setUpTime();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdWorkout() {
        return idWorkout;
    }

    public void setIdWorkout(int idWorkout) {
        this.idWorkout = idWorkout;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
        setUpTime();
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
        setUpTime();
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
        setUpTime();
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
        setUpTime();
    }

    public int getTotalTime() {
        return totalTime;
    }

    /**
     * Returns true when the value is negative and rejected, leaving the object unchanged, and
     * false once the value is stored.
     */
    public boolean setTotalTime(int totalTime) {
        if (totalTime < 0) {
            return true;
        }
        else {
            this.totalTime = totalTime;
            convertTotalTimeToString();
            setUpTime();
            return false;
        }
    }

    public boolean isBreak() {
        return isBreak;
    }

    public void setIsBreak(boolean aBreak) {
        isBreak = aBreak;
    }

    public void setUpTime() {

        // Milliseconds are padded to three digits and the other fields to two. For example, ms "5"
        // becomes "005" and so skips the next check, while "50" becomes "050". Strings that are
        // already long enough stay as they are.
        if ((Integer.parseInt(ms)) < 10 && (ms.length() == 1)) {
            ms = "00" + ms;
        }
        if ((Integer.parseInt(ms)) < 100 && (ms.length() == 2)) {
            ms = "0" + ms;
        }
        if ((Integer.parseInt(sec)) < 10 && sec.length() == 1) {
            sec = "0" + sec;
        }
        if ((Integer.parseInt(min)) < 10 && min.length() == 1) {
            min = "0" + min;
        }
        if ((Integer.parseInt(hours)) < 10 && hours.length() == 1) {
            hours = "0" + hours;
        }
    }

    /**
     * Example: 3723004 ms gives 1 hour, then the remainder 123004 gives 2 minutes, then 3004 gives
     * 3 seconds and 4 ms, read as 01:02:03:004.
     */
    public void convertTotalTimeToString() {

        int time = totalTime;

        setHours(String.valueOf(time / HOUR));
        time %= HOUR;
        setMin(String.valueOf(time / MINUTE));
        time %= MINUTE;
        setSec(String.valueOf(time / SECOND));
        time %= SECOND;
        setMs(String.valueOf(time));
        setUpTime();
    }

    public void convertStringToTotalTime() {

        // parseInt reads padded strings such as "007" as 7, and a non-numeric string throws
        // NumberFormatException.
        setTotalTime((Integer.parseInt(getHours()) * HOUR) + (Integer.parseInt(getMin()) * MINUTE) + (Integer.parseInt(getSec()) * SECOND) + ((Integer.parseInt(getMs()) )));
    }

    public String getTimeString() {
        return hours + ":" + min + ":" + sec + ":" + ms;
    }
}
