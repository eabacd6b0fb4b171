/*
 * Plain holder for one alert-settings row: an id, an option value and a lastNew count, each read
 * and written through its getter and setter.
 */
package com.belteto.data.model;

public class Alert {
    private int id;
    private int option;
    private int lastNew;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getOption() {
        return option;
    }
    public void setOption(int option) {
        this.option = option;
    }

    public int getLastNew() {
        return lastNew;
    }
    public void setLastNew(int lastNew) {
        this.lastNew = lastNew;
    }
}
