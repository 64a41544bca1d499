/*
 * Static checks and masks for the strings the SDK shows and validates: e-mails, phone numbers,
 * accounts and ID numbers.
 */
package com.evdavan.sdk.util;

/**
 * String checks used across the SDK.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        // Whitespace is not empty: " " returns false.
        return str == null || str.length() == 0;
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * A mainland number (country id "1", also when none is chosen) has 11 digits starting with 1;
     * other countries take 5 to 20 digits.
     */
    public static boolean isValidPhone(String countryId, String phone) {
        if (phone == null) {
            return false;
        }
        if (isEmpty(countryId) || "1".equals(countryId)) {
            // "13812345678" passes; "23812345678" and "1381234567" fail.
            return phone.matches("1\\d{10}");
        }
        return phone.matches("\\d{5,20}");
    }

    /**
     * "13812345678" becomes "138****5678"; a number under 7 digits is shown as it is.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Always keeps the first 3 and the last 4 characters, so "1234567" becomes "123****4567"
        // and is shown longer than before.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * "alice@example.com" becomes "a***@example.com".
     */
    public static String maskEmail(String email) {
        if (email == null || email.indexOf('@') < 1) {
            return email;
        }
        // Only the first character stays before the "@".
        return email.charAt(0) + "***" + email.substring(email.indexOf('@'));
    }

    /**
     * An account as shown on screen: an e-mail or a phone masked (see maskEmail, maskPhone), a user
     * name as it is.
     */
    public static String formatAccount(String account) {
        // The phone check runs with no country id, so only 11-digit numbers starting with 1 are
        // masked; other strings pass through as they are.
        return isEmail(account) ? maskEmail(account) : isValidPhone(null, account) ? maskPhone(account) : account;
    }

    /**
     * The sex an 18-digit ID number records in its 17th digit: "1" male (odd), "2" female (even),
     * "0" when the number does not say.
     */
    public static String getSexByIdNumber(String idNumber) {
        if (idNumber == null || idNumber.length() != 18 || !Character.isDigit(idNumber.charAt(16))) {
            return "0";
        }
        // "…0017…" style numbers: a 17th digit of 7 gives "1", and 4 gives "2".
        return (idNumber.charAt(16) - '0') % 2 == 1 ? "1" : "2";
    }
}
