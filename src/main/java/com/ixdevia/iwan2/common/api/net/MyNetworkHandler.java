/*
 * Do-nothing NetworkHandler whose six callbacks are all empty, so a subclass overrides only the
 * steps it needs.
 */
package com.ixdevia.iwan2.common.api.net;

/**
*@category NetworkHandler的空实现
*/
public class MyNetworkHandler implements NetworkHandler {

	@Override
	public void prepare() {
	}

	@Override
	public void success(Object responseData) {
	}

	@Override
	public void failure(Throwable e) {
	}

	@Override
	public void end() {
	}

	@Override
	public void backgroundSuccess(Object responseData) {
	}

	@Override
	public void backgroundFailure(Throwable e) {
	}

}
