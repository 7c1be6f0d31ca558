/*
 * Common contract for the reply parsers: implementers turn a raw response string into a Model
 * subtype T.
 */
package com.fenlerel.driver.parser;

import com.fenlerel.driver.models.Model;

public interface Parser <T extends Model>{
    T parse(String data);
}
