/*
 * Plain holder for one alarm record: its text, device IMEI, plate and two date strings. The
 * constructor passes each value through its setter, and nothing is checked or converted.
 */
package com.belteto.container;

public class AlarmAll {
    private String alarmtext;
    private String date;
    private String imeino;
    private String date_sf;
    private String plate;

    /**
     * Argument order is text, IMEI, plate, date, date_sf, so callers must pass the IMEI before the
     * plate. This differs from the order of the setter calls below.
     */
    public AlarmAll(String _alarmtext, String _imeino,String _plate, String _date, String _date_sf)
    {
        this.setAlarmtext(_alarmtext);
        this.setPlate(_plate);
        this.setDate(_date);
        this.setImeino(_imeino);
        this.setDate_sf(_date_sf);
    }

    public void setAlarmtext(String _alarmtext) {
        this.alarmtext = _alarmtext;
    }
    public String getAlarmtext() {
        return alarmtext;
    }

    public void setDate(String _date) { this.date = _date; }
    public String getDate() {
        return date;
    }

    public void setDate_sf(String _date_sf) { this.date_sf = _date_sf; }
    public String getDate_sf() {
        return date_sf;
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
}
