package com.belteto.container;

import android.graphics.Bitmap;

/**
 * Plain holder for one car's current state on a live view: identity, date, engine, position,
 * speed, fuel and direction, plus the two video fields. The constructor routes every argument
 * through its setter. The image is the only field it leaves unset, so it stays null until setImage
 * is called.
 */
public class CarView {
    private String date;
    private String engine;
    private Bitmap image;
    private String imeino;
    private String plate;
    /**
     * Boxed Double, so a missing coordinate can be held as null; reading it through an unboxing
     * double would then throw NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Primitive ints, so speed and fuel can never be null.
     */
    private int speed;
    private int fuel;
    private String sdirect;
    private String video ;
    private String url_video;

    /**
     * Arguments run IMEI, plate, date, engine, speed, latitude, longitude, fuel, direction, video,
     * video URL. Speed and fuel are ints, and latitude and longitude are Double, so swapping them
     * between those pairs still compiles.
     */
    public CarView(String _imeino, String _plate, String _date, String _engine, int _speed, Double _latitude, Double _longitude , int _fuel, String _sdirect , String _video, String _url_video)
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
        this.setVideo(_video);
        this.setUrl_video(_url_video);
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
     * Not set by the constructor; stays null until a caller supplies a Bitmap.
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
    public String getPlate() { return plate; }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public int getSpeed() {
        return speed;
    }

    public void setFuel(int fuel) {
        this.fuel = fuel;
    }
    public int getFuel() {
        return fuel;
    }

    public void setSdirect(String sdirect) {
        this.sdirect = sdirect;
    }
    public String getSdirect() {
        return sdirect;
    }

    public void setVideo(String video) {
        this.video = video;
    }
    public String getVideo() {
        return video;
    }

    public void setUrl_video(String url_video) {
        this.url_video = url_video;
    }
    public String getUrl_video() {
        return url_video;
    }
}
