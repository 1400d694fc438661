/*
 * Lays extra headers over a servlet request. An added value takes precedence over the request's
 * own values, and names match without regard to case.
 */
package com.lc.ibps.base.web.request.wrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 可添加请求头的请求
 */
public class HeaderRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * The case-insensitive map means adding x-token and then X-Token keeps one entry, holding the
	 * last value.
	 */
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public HeaderRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public String getHeader(String name) {
		return headers.containsKey(name) ? headers.get(name) : super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		// An added header hides every original value of that name, so only the single added value
		// is returned.
		return headers.containsKey(name) ? Collections.enumeration(Collections.singleton(headers.get(name))) : super.getHeaders(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		// The case-insensitive set lists a name found in both the request and the overlay once,
		// with the request's spelling, because that name is added first.
		Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		names.addAll(Collections.list(super.getHeaderNames()));
		names.addAll(headers.keySet());
		return Collections.enumeration(names);
	}

}
