/*
 * Plain holder pairing a row id with a user name string.
 */
package com.belteto.data.model;

public class Login {
    private int id;
    private String user;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }
    public void setUser(String user) {
        this.user = user;
    }
}
