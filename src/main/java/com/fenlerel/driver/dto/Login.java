package com.fenlerel.driver.dto;

/**
 * The stored credentials, read back from TB_LOGIN to log in again when the session expires.
 */
public class Login {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
