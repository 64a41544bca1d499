/*
 * Pins StringUtil's phone and e-mail rules without any screen: with area "1" an 11-digit number
 * starting 1 passes, while 10 digits or a leading 2 fail; with area "5" ten digits pass and
 * letters fail; an e-mail needs an @ and a dot after it.
 */
package com.evdavan.sdk.ui.bind;

import com.evdavan.sdk.util.StringUtil;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the bind screens check an address with before anything is sent.
 */
public class BindInputRulesTest {

    @Test
    public void phonesAndEmails() {
        assertTrue(StringUtil.isValidPhone("1", "13912345678"));
        assertFalse(StringUtil.isValidPhone("1", "1391234567"));
        assertFalse(StringUtil.isValidPhone("1", "23912345678"));
        assertTrue(StringUtil.isValidPhone("5", "2025550123"));
        assertFalse(StringUtil.isValidPhone("5", "12ab"));
        assertTrue(StringUtil.isEmail("a.b+c@mail.example.com"));
        assertFalse(StringUtil.isEmail("a@b"));
        assertFalse(StringUtil.isEmail("ab.example.com"));
    }
}
