/*
 * Hosts the drawer-navigation screen: it wires the toolbar, the drawer toggle and the navigation
 * menu, reads the role and role value from the launching intent, and passes both to whichever list
 * fragment fills the container. On a fresh start it shows the car list and sends AlertService a
 * ping carrying the same role pair. A restore from saved state skips both steps and leaves the
 * fragment the fragment manager restored in place.
 */
package com.belteto;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Public; the tests click it directly to start a reload of the shown list.
     */
    public FloatingActionButton fab;
    private DrawerLayout drawer;
    /**
     * Set once in onCreate from the intent extras and reused for every fragment the menu creates;
     * either is null when its extra is absent.
     */
    private String mRole, mRoleValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = findViewById(R.id.fab);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        mRole = getIntent().getStringExtra("com.belteto.EXTRA_ROLE");
        mRoleValue = getIntent().getStringExtra("com.belteto.EXTRA_ROLEVALUE");
        // Skipped on recreation, so a rotation neither stacks a second fragment nor pings the
        // service again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, CarFragment.newInstance(mRole, mRoleValue)).commit();
            Intent ping = new Intent(this, AlertService.class);
            ping.setAction("com.belteto.ACTION_PING");
            ping.putExtra("com.belteto.EXTRA_ROLE", mRole);
            ping.putExtra("com.belteto.EXTRA_ROLEVALUE", mRoleValue);
            startService(ping);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Only the all-alarms item picks AlarmFragment; every other menu item falls back to a new
        // car list.
        Fragment fragment = item.getItemId() == R.id.nav_alarm_all
                ? AlarmFragment.newInstance(mRole, mRoleValue)
                : CarFragment.newInstance(mRole, mRoleValue);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        // Closes the drawer after the swap; returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
