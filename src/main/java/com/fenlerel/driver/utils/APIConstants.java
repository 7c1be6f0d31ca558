/*
 * Enumerates request kinds as enum constants, apart from the string verb tags written by the REST
 * client.
 */
package com.fenlerel.driver.utils;

public class APIConstants {
    public enum REQUEST_TYPE{
        GET,
        POST,
        MULTIPART_GET,
        MULTIPART_POST,
        DELETE,
        PUT,
        PATCH,
    }
}
