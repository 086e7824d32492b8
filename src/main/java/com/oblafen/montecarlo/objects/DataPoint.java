package com.oblafen.montecarlo.objects;

import java.util.Date;

/**
 * One month of an index history: its date, its close and its change against the month before.
 */
public class DataPoint {
    public Date date;
    public double closeValue;
    /**
     * Stays 0 until it is set, since the constructor leaves it out.
     */
    public double dif;

    public DataPoint(Date date, double closeValue) {
        this.date = date;
        this.closeValue = closeValue;
    }
}
