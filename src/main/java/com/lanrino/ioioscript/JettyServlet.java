package com.lanrino.ioioscript;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The servlet WebServIF.AddServlet registers. A request calls the script function named by the init
 * parameter callback with the request's parameters (a JSON text) and the client's address, and is
 * answered with the text the script hands to WebServIF.SetResponse.
 */
public class JettyServlet extends HttpServlet
{
	@Override protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		for( Map.Entry<String, String[]> e : request.getParameterMap().entrySet() ) params.put(e.getKey(), e.getValue()[0]);
		String json = Base64.encodeToString(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		String text;
		// s_response is shared, so requests are answered one at a time, each waiting for its own.
		synchronized( WebServIF.class )
		{
			WebServIF.s_response = null;
			WebServIF.s_event.OnEvent(getInitParameter("callback") + "(atob2(\\\"" + json + "\\\"),\\\"" + request.getRemoteAddr() + "\\\")");
			// The script runs on its own thread: wait up to a minute for its SetResponse.
			for( int i = 0; WebServIF.s_response == null && i < 6000; i++ )
				try { Thread.sleep(10); } catch( InterruptedException e ) { break; }
			text = WebServIF.s_response;
		}
		response.setContentType("text/html;charset=utf-8");
		if( text != null ) response.getWriter().write(text);
	}
}
