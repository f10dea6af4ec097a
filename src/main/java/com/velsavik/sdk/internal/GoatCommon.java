/*
 * Holds constants shared across the SDK's internal package: an encoded key string and the text
 * labels for the email, Facebook, Google and visitor login types.
 */
package com.velsavik.sdk.internal;

public class GoatCommon {
    /**
     * Kept as a single Base64-style string literal, exactly as other code reads it.
     */
    public static final String RSA_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv56tbZLalblXck4vutdCLqaMqSczc3KB2HK+HDx/Qh0ZQibyScGI4cMWrkXZim1WkSviC7r3bZYiqRWrlMAQ48UK3Zk7whuL/8ry3S+XM26z7wWEJABGipqTeVHoR5gVXvloy7OWfLwDN+DQcMg4G4RaV37LKaLUlahETMzAJmlx9ANCfb7bsOsfi5N4Q++4wDj/R13a7FfsXFup5ou2xipT3a6YEMz8D4HKn5hwj2xf4uYhtsWTbHXpCFNaFdBdtmLCCtWWk4Yfmhz1Ut33XWYOTp4DBYo0MdqJxpiReVNuYEqrqsWZRd2h1ikd3fcM9uB5yOdfYAD+DokaZO2d3wIDAQAB";
    /**
     * Callers compare or store these labels as plain text, so changing a value changes what is
     * matched.
     */
    public static final String LOCAL_LOGIN_TYPE_EMAIL = "email";
    public static final String LOCAL_LOGIN_TYPE_FB = "facebook";
    public static final String LOCAL_LOGIN_TYPE_GP = "google";
    public static final String LOCAL_LOGIN_TYPE_VISITOR = "visitor";

}
