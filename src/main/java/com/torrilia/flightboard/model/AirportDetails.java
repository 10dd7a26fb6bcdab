/*
 * Immutable, Serializable record of one airport that keeps every value as a String, so it can
 * travel as an Intent extra and be stored as one row of the favourites table.
 */
package com.torrilia.flightboard.model;

import java.io.Serializable;

public class AirportDetails implements Serializable {

    /**
     * lat, lng and alt stay text even though they hold numbers; the order here matches the
     * constructor arguments and the column order that DatabaseHelper writes and reads.
     */
    private final String name, cou, IATA, ICAO, lat, lng, alt, web, wik, vip;

    // alt is the altitude in feet; web, wik and vip are links, empty when the airport has none.
    public AirportDetails(String name, String cou, String IATA, String ICAO, String lat, String lng,
                          String alt, String web, String wik, String vip) {
        this.name = name;
        this.cou = cou;
        this.IATA = IATA;
        this.ICAO = ICAO;
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
        this.web = web;
        this.wik = wik;
        this.vip = vip;
    }

    public String getName() {
        return name;
    }

    public String getCou() {
        return cou;
    }

    public String getIATA() {
        return IATA;
    }

    public String getICAO() {
        return ICAO;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAlt() {
        return alt;
    }

    public String getWeb() {
        return web;
    }

    public String getWik() {
        return wik;
    }

    public String getVip() {
        return vip;
    }
}
