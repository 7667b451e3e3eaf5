// Stand-in for the Facebook SDK 3.x, not the real library: the HTTP methods of a Graph request.
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
