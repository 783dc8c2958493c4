/*
 * Checks the app's small helpers against fixed inputs: CryptHelper.md5, the email, name and
 * password rules of AuthenticatinHelper, and DateHelper's parsing and formatting with the server
 * and tracker date patterns. The tests run under a plain Application rather than the app's own.
 */
package com.ralnetra.android.maptox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralnetra.android.maptox.configs.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {

    @Test
    public void md5IsLowercaseHex() {
        // The well-known MD5 digests of "abc" and of the empty string, as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptHelper.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptHelper.md5(""));
    }

    @Test
    public void authenticationRules() {
        assertTrue(AuthenticatinHelper.isEmailValid("rider@example.com"));
        assertFalse(AuthenticatinHelper.isEmailValid("rider@"));
        assertFalse(AuthenticatinHelper.isEmailValid(null));
        assertTrue(AuthenticatinHelper.isNameValid("Anna"));
        assertFalse(AuthenticatinHelper.isNameValid("  "));
        assertTrue(AuthenticatinHelper.isPasswordValid("secret"));
        // "secret" has six characters and passes, while "short" has five and fails.
        assertFalse(AuthenticatinHelper.isPasswordValid("short"));
    }

    @Test
    public void serverDateFormatsRoundTrip() {
        long epoch = DateHelper.convertStringDateToEpoch(Constants.SERVER_REQUEST_DATE_FORMAT, "2016-05-01T08:00:00.123Z");
        // 2016-05-01 00:00 UTC is 1,462,060,800 s; adding 8 h (28,800 s) and 123 ms gives
        // 1,462,089,600,123 ms.
        assertEquals(1462089600123L, epoch);
        // A seven-digit fraction with an offset is read to the millisecond.
        assertEquals(epoch, DateHelper.convertStringDateToEpoch(Constants.SERVER_REQUEST_DATE_FORMAT, "2016-05-01T08:00:00.1234567+00:00"));
        // The UTC formatters give the same text whatever time zone the test machine uses.
        assertEquals("2016-05-01", DateHelper.convertDateToHumanDateUTC(Constants.SERVER_REQUEST_SHORT_DATE_FORMAT, new Date(epoch)));
        assertEquals("01.05.2016", DateHelper.convertDateToHumanDateUTC(Constants.TRACKER_SHORT_DATE_DOTS_FORMAT, new Date(epoch)));
        assertEquals("2016-05-01T08:00:00.123Z", DateHelper.convertDateToHumanDateUTC(Constants.SERVER_REQUEST_DATE_FORMAT, new Date(epoch)));
    }
}
