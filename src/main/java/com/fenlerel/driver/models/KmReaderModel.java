package com.fenlerel.driver.models;

/**
 * This class has no fields of its own; KMReaderParser fills only status and message.
 */
public class KmReaderModel extends Model {
    // on this model we get only the status if the operation succeeded or not
}
