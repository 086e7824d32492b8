package com.oblafen.montecarlo.objects;

/**
 * One row of a result list. A band row carries its value range and its first and last bin; other
 * rows carry -1 there.
 */
public class ResultListItem {
    public String txt;
    public double min, max;
    /**
     * min and max bound the band's values; imin and imax index its first and last bin.
     */
    public int imin, imax;

    public ResultListItem(String txt, double min, double max, int imin, int imax) {
        this.txt = txt;
        this.min = min;
        this.max = max;
        this.imin = imin;
        this.imax = imax;
    }
}
