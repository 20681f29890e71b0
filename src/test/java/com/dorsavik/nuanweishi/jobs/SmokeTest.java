package com.dorsavik.nuanweishi.jobs;

import com.dorsavik.nuanweishi.AppTestCase;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends AppTestCase {
    @Test
    public void logInWithPassword() {
        logIn(WORKER);
        assertEquals(server.tokenOf(WORKER), pref(SharedPreferencesConstant.TOKEN));
    }
}
