package com.oblafen.montecarlo.objects;

/**
 * An index of the pick list: its name and its code at the finance service. Lists sort by name.
 */
public class CommonIndex implements Comparable<CommonIndex> {
    public String name;
    public String value;

    public CommonIndex(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int compareTo(CommonIndex o) {
        // Case is ignored, so "dax" and "DAX" sort as equal; a null name throws.
        return name.compareToIgnoreCase(o.name);
    }
}
