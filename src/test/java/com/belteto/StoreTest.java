/*
 * Exercises AlertRepo and LoginRepo under Robolectric: the tests expect insert to return the id on
 * success and -1 for an id already stored, get to fall back to defaults or an empty string for a
 * missing id, and delete to clear the stored rows.
 */
package com.belteto;

import static org.junit.Assert.assertEquals;

import com.belteto.data.model.Alert;
import com.belteto.data.model.Login;
import com.belteto.data.repo.AlertRepo;
import com.belteto.data.repo.LoginRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final AlertRepo alerts = new AlertRepo();

    private static Alert alert(int id, int option, int lastNew) {
        Alert alert = new Alert();
        alert.setId(id);
        alert.setOption(option);
        alert.setLastNew(lastNew);
        return alert;
    }

    @Test
    public void appStartStoresAlertRowOneSoUpdatesTakeHold() {
        // No insert precedes this update, so the test expects row 1 to be present already.
        alerts.update(alert(1, 3, 42));
        Alert stored = alerts.get(1);
        assertEquals(3, stored.getOption());
        assertEquals(42, stored.getLastNew());
    }

    @Test
    public void alertGetFallsBackToDefaultsAndParsesStoredNumbers() {
        Alert missing = alerts.get(9);
        // A missing id yields the defaults id 1, option 2, lastNew 0, not the requested 9.
        assertEquals("1 2 0", missing.getId() + " " + missing.getOption() + " " + missing.getLastNew());
        assertEquals(9, alerts.insert(alert(9, 4, 17)));
        // A second insert of the same id returns -1 and must not overwrite, so the get below still
        // sees option 4 and lastNew 17.
        assertEquals(-1, alerts.insert(alert(9, 5, 18)));
        Alert stored = alerts.get(9);
        assertEquals("9 4 17", stored.getId() + " " + stored.getOption() + " " + stored.getLastNew());
        alerts.delete();
        assertEquals(0, alerts.get(9).getLastNew());
    }

    @Test
    public void loginInsertGetDeleteAndEmptyForAMissingId() {
        LoginRepo logins = new LoginRepo();
        Login login = new Login();
        login.setId(1);
        login.setUser("ana");
        assertEquals(1, logins.insert(login));
        assertEquals(-1, logins.insert(login));
        assertEquals("ana", logins.get(1));
        assertEquals("", logins.get(2));
        logins.delete();
        assertEquals("", logins.get(1));
    }
}
