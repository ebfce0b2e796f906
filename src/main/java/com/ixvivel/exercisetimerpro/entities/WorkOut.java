/*
 * Plain data holder for a saved workout, filled through its setters and read back by the screens;
 * every lap uses the same work Time and break Time.
 */
package com.ixvivel.exercisetimerpro.entities;

import java.io.Serializable;

/**
 * A saved workout: a title, a number of laps, and the work and break times of each lap.
 */
public class WorkOut implements Serializable {

    private int id;
    private String title;
    /**
     * A count, not a list: each lap reuses workTime and breakTime.
     */
    private int laps;
    private Time workTime;
    private Time breakTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLaps() {
        return laps;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public Time getWorkTime() {
        return workTime;
    }

    public void setWorkTime(Time workTime) {
        this.workTime = workTime;
    }

    public Time getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(Time breakTime) {
        this.breakTime = breakTime;
    }
}
