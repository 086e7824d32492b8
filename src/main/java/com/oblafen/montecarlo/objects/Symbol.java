/*
 * Six text fields of one match, each set by the constructor from the argument of the same name;
 * nothing is checked or converted.
 */
package com.oblafen.montecarlo.objects;

/**
 * One match of the finance service's symbol lookup.
 */
public class Symbol {
    public String symbol, typeDisp, exchDisp, exch, name, type;

    public Symbol(String symbol, String typeDisp, String exchDisp, String exch, String name, String type) {
        this.symbol = symbol;
        this.typeDisp = typeDisp;
        this.exchDisp = exchDisp;
        this.exch = exch;
        this.name = name;
        this.type = type;
    }
}
