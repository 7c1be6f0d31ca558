/*
 * Declares one callback, messageReceived, that takes a message's text.
 */
package com.fenlerel.driver.impl;

interface SmsListener {
	public void messageReceived(String messageText);
}
