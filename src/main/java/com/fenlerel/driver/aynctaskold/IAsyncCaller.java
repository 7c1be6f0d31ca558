/*
 * Callback contract that receives a Model once an asynchronous operation completes.
 */
package com.fenlerel.driver.aynctaskold;

import com.fenlerel.driver.models.Model;

public interface IAsyncCaller {

	public void onComplete(Model response);

}
