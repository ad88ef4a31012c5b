package nl.almelin.eetmeter.activities;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import nl.almelin.eetmeter.AppTestCase;

public class StartFlowTest extends AppTestCase {

    @Test
    public void freshStartLandsOnTheLoginScreen() {
        MainActivity main = start(MainActivity.class, new Intent());
        LoginActivity login = next(main, LoginActivity.class);
        String shown = texts(login.getWindow().getDecorView());
        System.out.println(shown);
        assertTrue(shown.length() > 0);
    }
}
