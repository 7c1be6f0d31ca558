/*
 * Callback that passes a status string and a raw list of coordinates.
 */
package com.fenlerel.driver.utils;

import java.util.ArrayList;

public interface IHomeCustomization {
	public void updateCoordinateData(final String status, final ArrayList coordinates);
}
