/*
 * Plain holder for one car in a list: plate, date, engine state, IMEI and car id are set at
 * construction. The SIM number, team and Bitmap image start as null until their setters are
 * called.
 */
package com.belteto.container;

import android.graphics.Bitmap;

public class Car {
    private String date;
    private String engine;
    private Bitmap image;
    private String imeino;
    private String plate;
    private String simno;
    private String team;
    private String carid;

    /**
     * Every argument is stored as given; nothing is checked for null or empty values.
     */
    public Car(String _plate, String _date, String _engine, String _imeino, String _carid)
    {
        this.setPlate(_plate);
        this.setDate(_date);
        this.setEngine(_engine);
        this.setImeino(_imeino);
        this.setCarid(_carid);
    }

    public void setDate(String _date) {
        this.date = _date;
    }
    public String getDate() {
        return date;
    }

    public void setEngine(String _engine) {
        this.engine = _engine;
    }
    public String getEngine() {
        return engine;
    }

    /**
     * Kept with the record so a list can show the car's picture beside its text; the constructor
     * never sets it.
     */
    public void setImage(Bitmap _image) {
        this.image = _image;
    }
    public Bitmap getImage() {
        return image;
    }

    public void setImeino(String imeino) {
        this.imeino = imeino;
    }
    public String getImeino() {
        return imeino;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }
    public String getPlate() {
        return plate;
    }

    public void setSimno(String simno) {
        this.simno = simno;
    }
    public String getSimno() {
        return simno;
    }

    public void setTeam(String team) {
        this.team = team;
    }
    public String getTeam() {
        return team;
    }

    public void setCarid(String carid) {
        this.carid = carid;
    }
    public String getCarid() {
        return carid;
    }
}
