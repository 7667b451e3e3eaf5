// Stand-in for the Facebook SDK 3.x, not the real library: answers stand-in Graph requests, each callback later on the main thread.
package com.facebook;

public class RequestAsyncTask {

	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		for (final Request request : requests) {
			Session.post(new Runnable() {
				public void run() {
					Response response = request.answer();
					if (request.callback != null)
						request.callback.onCompleted(response);
				}
			});
		}
		return this;
	}
}
