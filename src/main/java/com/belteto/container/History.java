/*
 * Plain holder for one recorded point of a car's track: identity, date, engine state, position,
 * speed, fuel and direction. It has the same shape as CarView without the video fields. The
 * constructor sets every field through its setter except the Bitmap image, which stays null until
 * setImage.
 */
package com.belteto.container;

import android.graphics.Bitmap;

public class History {
    private String date;
    private String engine;
    private Bitmap image;
    private String imeino;
    private String plate;
    /**
     * Boxed Double, so a point with no coordinate can be stored as null; unboxing it to double
     * would then throw.
     */
    private Double latitude;
    private Double longitude;
    private int speed;
    private int fuel;
    private String sdirect;

    /**
     * Arguments run IMEI, plate, date, engine, speed, latitude, longitude, fuel, direction. No
     * value is validated.
     */
    public History(String _imeino, String _plate, String _date, String _engine, int _speed, Double _latitude, Double _longitude , int _fuel, String _sdirect)
    {
        this.setImeino(_imeino);
        this.setPlate(_plate);
        this.setDate(_date);
        this.setEngine(_engine);
        this.setLatitude(_latitude);
        this.setLongitude(_longitude);
        this.setSpeed(_speed);
        this.setFuel(_fuel);
        this.setSdirect(_sdirect);
    }

    public void setDate(String _date) {
        this.date = _date;
    }
    public String getDate() {
        return date;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public Double getLatitude() {
        return latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public Double getLongitude() {
        return longitude;
    }

    public void setEngine(String _engine) {
        this.engine = _engine;
    }
    public String getEngine() {
        return engine;
    }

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

    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public int getSpeed() {
        return  speed;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
    }
    public int getFuel() {
        return  fuel;
    }

    public void setSdirect(String sdirect) {
        this.sdirect = sdirect;
    }
    public String getSdirect() {
        return sdirect;
    }
}
