/*
 * App-wide constants: the server base address, a registration URL built from it, a key name and
 * the client type.
 */
package com.norvotro.config;

public class Config {
    public static final String URL = "http://www.shop.example";
    public static final String REDISTER = URL + "/mobone/index.php?act=login&op=register&store_id=3";
    public static final String MID = "uesr_key";
    public static final String CLIENT = "android";
}
