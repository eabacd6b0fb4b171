package com.belteto.app;

import android.app.Application;

import com.belteto.data.DBHelper;
import com.belteto.data.DatabaseManager;
import com.belteto.data.repo.AlertRepo;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.initializeInstance(new DBHelper(this));
        // Row 1 of config_alert holds the alarm settings; insert fails harmlessly once it exists.
        AlertRepo alertRepo = new AlertRepo();
        alertRepo.insert(alertRepo.get(1));
    }
}
