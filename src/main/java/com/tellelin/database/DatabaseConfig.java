package com.tellelin.database;

/**
 * Basic database configuration
 */

public class DatabaseConfig {

    /**
     * If used as the helper version, raising it runs onUpgrade, which drops every stored row.
     */
    public int version = 1;
}
