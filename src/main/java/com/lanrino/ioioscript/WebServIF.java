/*
 * Wraps an embedded Jetty server that serves a folder of files, script-backed servlets, an
 * optional upload servlet and WebSocket traffic on one port. The constructor creates only the
 * server and its connector. The setters store callback names, folders and redirects in fields, and
 * Start reads those fields to build the handler chain, so they must be called before Start. Start
 * wraps the HandlerList in a ChatWebSocketHandler that becomes the server's handler, and webSocket
 * stays null until then, so GetWebSockClients, SendText and Disconnect throw NullPointerException
 * if called earlier.
 */
package com.lanrino.ioioscript;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.rewrite.handler.Rule;
import org.eclipse.jetty.rewrite.handler.RewriteHandler;
import org.eclipse.jetty.rewrite.handler.RewriteRegexRule;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.LazyList;
import org.eclipse.jetty.util.resource.Resource;

import unnamed.SafDocument;

public class WebServIF implements IBase
{
	/**
	 * Static, so every instance shares it and the most recently constructed server's callback
	 * replaces any earlier one.
	 */
	public static IEvent s_event;
	/**
	 * Volatile so a value written by SetResponse on one thread is seen by other threads that read
	 * this shared static.
	 */
	public static volatile String s_response;
	public final Server server;
	public String folder=null;
	public String uploadFolder=null;
	public String onUpload=null;
	public final ServletContextHandler contexts;
    public final HandlerList handlerList = new HandlerList();
    public String onReceive=null;
    public String onOpen=null;
    public String onClose=null;
	public ChatWebSocketHandler webSocket;
    public String m_id;
    public HashMap<String, String> m_redirects=new HashMap<String, String>();
    public final String options;
    
	public WebServIF(IEvent callback, int port, String options)
	{	
		s_event=callback;
		// The options string is lowercased once here, and Start matches flags as substrings of it,
		// so "ListDir" and "listdir" behave the same; a null options argument throws here.
		this.options=options.toLowerCase();
        if( App.log ) Log.d( "Nxt", "Creating Jetty server on port "+port );    

	      server=new Server();
	      SelectChannelConnector connector=new SelectChannelConnector();
	      connector.setPort(port);
	      // Idle connections are dropped after 1000*60*5 = 300000 ms, which is five minutes.
	      connector.setMaxIdleTime(1000*60*5);
	      server.setConnectors(new Connector[]{connector});

	      contexts=new ServletContextHandler();
	}

	/**
	 * Stores the name for Start to copy into the WebSocket handler, and also updates a handler
	 * that is already running, so this works before or after Start; SetOnClose and SetOnReceive
	 * follow the same pattern.
	 */
	public void SetOnOpen(String callback)
	{
		onOpen=callback;
		if( webSocket!=null) webSocket.m_onOpen=callback;		
	}
	
	public void SetOnClose(String callback)
	{
		onClose=callback;
		if( webSocket!=null ) webSocket.m_onClose=callback;		
	}
	
	public void AddServlet(String spec, String callback)
	{
      // Each call registers a new JettyServlet instance, and its script callback name is passed in
      // as the "callback" init parameter.
      ServletHolder servlet = new ServletHolder( JettyServlet.class );
      servlet.setInitParameter( "callback", callback );
      contexts.addServlet( servlet, spec );
	}
	
	public void SetOnReceive(String callback)
	{
		onReceive=callback;
		if( webSocket!=null ) webSocket.m_onReceive=callback;
	}
	
	public void AddRedirect(String from, String to)
	{
		// A second call with the same 'from' regex replaces the earlier target.
		m_redirects.put(from, to);	
	}
	
	public String GetWebSockClients()
	{
		return webSocket.GetWebSockClients();
	}
	
	public void SendText(String id, String text, int delay)
	{
		webSocket.SendMessage(id, text, delay);
	}
	
	public void Disconnect(String id, int code)
	{
		webSocket.Disconnect(id, code);
	}

	public void SetOnUpload(String callback)
	{
		onUpload=callback;
	}

	public void SetUploadFolder(String value)
	{
  		// Relative paths are resolved against the script base folder; Start passes the result to
  		// the upload servlet, which gets null if this is never called.
  		uploadFolder=Utils.MapPaths(value, IOIOScript.s_baseDir);;
	}

	public void SetFolder(String value)
	{
  		folder=Utils.MapPaths(value, IOIOScript.s_baseDir);;
	}

	public void SetResponse(String response) { s_response=response; }
	public void SetName(String value) { } //not supported
	@Override public void SetId(String value) { m_id=value; }

	public void Start() throws Exception
	{	
		HandlerCollection hndList = handlerList;
		ServletContextHandler ctxHndlr = contexts;
	    // HandlerList offers a request to its handlers in the order they are added, so servlets
	    // registered on the context get the first chance, then redirects, the SAF handler and
	    // finally static files.
	    hndList.addHandler(ctxHndlr);
	    
	    if( !m_redirects.isEmpty() )
	    {
	    	RewriteHandler rwHndlr=new RewriteHandler();

		    // Rules are added in HashMap iteration order, which is unspecified, so overlapping
		    // regexes have no guaranteed priority.
		    for (String from : m_redirects.keySet()) //regex handler
		    {
		    	String to=m_redirects.get(from);
		        RewriteRegexRule rule = new RewriteRegexRule();  //redirect rule object
		        rule.setRegex(from); //'from' -  regex E.g. "/download/.*/dump.txt"
		        rule.setReplacement(to);  //'to' - replacement E.g. "/dump.txt"
		        
		        Rule[] table=rwHndlr.getRules();
		        // Appends one rule per pass by building a new array that is one element longer.
		        table=(Rule[])LazyList.addToArray(table, rule, Rule.class);
		        rwHndlr.setRules(table);		         
		    }
	    	hndList.addHandler(rwHndlr);
	    }
	    
	    ResourceHandler resourceHandler=new ResourceHandlerEx();
	    // With no SetFolder call, files are served from the app's folder on /sdcard, and that path
	    // is mapped without a base folder.
	    String myFolder=folder!=null ? folder : Utils.MapPaths("/sdcard/"+IOIOScript.m_appName, "");
	    resourceHandler.setResourceBase(myFolder);
        if( options.indexOf("listdir") > -1 ) resourceHandler.setDirectoriesListed(true);
        // "nowelcome" makes __index__.html the welcome file, so a directory request no longer
        // falls back to index.html.
        if( options.indexOf("nowelcome") > -1 ) resourceHandler.setWelcomeFiles(new String[]{"__index__.html"});
        else resourceHandler.setWelcomeFiles(new String[]{"index.html"});
        SafHandler safHandler=new SafHandler(myFolder);
        if( safHandler.IsNeeded() ) hndList.addHandler(safHandler); //needs to be *before* resourceHandler to intercept requests
        hndList.addHandler(resourceHandler);
	    
        if( options.indexOf("upload") > -1 )
        {
	        ServletHolder uploadServlet=new ServletHolder( JettyFileUpload.class );
	        Map k=uploadServlet.getInitParameters();
	        k.put( "IsIDE", "no" );
	        // The values are read now, so a later SetUploadFolder or SetOnUpload call has no
	        // effect on a running server.
	        k.put( "Folder", uploadFolder );
	        k.put( "OnUpload", onUpload );
	        contexts.addServlet( uploadServlet, "/upload" );
        }
        
        webSocket=new ChatWebSocketHandler();
	    // The WebSocket handler sits outside the HandlerList, so it sees every request first and
	    // passes the rest to the list set on the next line.
	    server.setHandler(webSocket);
	    webSocket.setHandler(hndList);
	    
	    webSocket.SetOptions(options);
	    webSocket.m_onReceive=onReceive;
	    webSocket.m_onOpen=onOpen;
	    webSocket.m_onClose=onClose;

	    if( App.log ) Log.d( "Nxt", "Starting Jetty server..." );
	    server.start();
	}

	public void Stop(boolean destroy) throws Exception
	{
	    if( App.log ) Log.d( "Nxt", "Stopping Jetty server..." );
	    server.stop();
	    // Stop alone leaves the server able to be started again; destroy also releases it.
	    if( destroy ) server.destroy();
	    
	}
	
	/**
	 * Adds headers that disable HTTP/1.0 caching and allow cross-origin reads after the normal
	 * headers are set, so these two values override any that the parent wrote.
	 */
	public class ResourceHandlerEx extends ResourceHandler
    {
        @Override public final void doResponseHeaders(HttpServletResponse response, Resource resource, String target)
        {
            super.doResponseHeaders(response, resource, target);
            response.setHeader("Pragma", "no-cache");  //http 1.0
            response.setHeader("Access-Control-Allow-Origin", "*"); //allow access from any location
        }
    }

	/**
	 * Serves GET and HEAD requests from a folder reached through Android's Storage Access
	 * Framework, with support for one byte range.
	 */
	public class SafHandler extends AbstractHandler
	{
	    public final String rootPath;

	    public SafHandler(String rootPath) { this.rootPath = rootPath; }

	    public boolean IsNeeded()
	    {
	        if( rootPath == null ) return false;
	        // A null root means the handler is never needed; otherwise Utils.needSAF decides for
	        // that folder.
	        return Utils.needSAF(ChromeClient.s_ctx, new File(rootPath));
	    }

	    @Override public void handle(String target, org.eclipse.jetty.server.Request baseRequest, HttpServletRequest request, HttpServletResponse response)
	    {
			try {

				// Returning without setHandled lets the next handler in the list, the
				// ResourceHandler, try the request.
				if( baseRequest.isHandled() || !IsNeeded() ) return;

				org.eclipse.jetty.server.Request jettyReq = (org.eclipse.jetty.server.Request) request;
				String method = jettyReq.getMethod();
				boolean headOnly = "HEAD".equalsIgnoreCase(method);

				if( !headOnly && !"GET".equalsIgnoreCase(method) ) return;

				String urlPath = java.net.URLDecoder.decode(target, "UTF-8");

				//block path traversal
				if( urlPath.contains("..") ) return;

				//strip leading slashes
				while( urlPath.startsWith("/") ) urlPath = urlPath.substring(1);

				// For example root "/x" and target "/a/b.txt" give "/x/a/b.txt", and an empty
				// target gives "/x" itself.
				String safSubPath = rootPath + (urlPath.length() > 0 ? "/" + urlPath : "");
				SafDocument doc = Utils.GetSafDoc(null, safSubPath, false);
				if( doc == null || !doc.exists() ) return;

				//if directory, try index.html
				if( doc.isDirectory() )
				{
					SafDocument indexDoc = null;
					// Only an index.html in the directory itself is used; with none the request
					// falls through to later handlers.
					for( SafDocument child : doc.listFiles() )
					   if( "index.html".equals(child.getName()) ) { indexDoc = child; break; }
					if( indexDoc == null || !indexDoc.exists() ) return;
					doc = indexDoc;
					safSubPath += "/index.html";
				}

				//Determine range request
				long totalLen = doc.length();
				long rangeStart = 0;
				long rangeEnd = totalLen - 1;
				boolean partial = false;

				String rangeHeader = jettyReq.getHeader("Range");
				if( rangeHeader != null && rangeHeader.startsWith("bytes=") && totalLen > 0 )
				{
					try {
					String rangeSpec = rangeHeader.substring(6);
					// A limit of -1 keeps trailing empty parts, so "200-" splits into "200" and
					// "". For a 1000-byte file that gives start 200 and end 999, which is sent as
					// 206 with "bytes 200-999/1000" and length 800.
					String[] parts = rangeSpec.split("-", -1);
					if( parts[0].length() > 0 ) rangeStart = Long.parseLong(parts[0].trim());
					// A suffix range, "bytes=-300", asks for the last 300 bytes.
					else rangeStart = Math.max(0, totalLen - Long.parseLong(parts[1].trim()));
					// An end beyond the file is clamped by the next line, so "0-5000" on 1000
					// bytes becomes 0-999, which is the whole file and is sent as a normal 200.
					if( parts[0].length() > 0 && parts.length > 1 && parts[1].length() > 0 ) rangeEnd = Long.parseLong(parts[1].trim());
					if( rangeEnd > totalLen - 1 ) rangeEnd = totalLen - 1;
					partial = (rangeStart > 0 || rangeEnd < totalLen - 1);
					if( rangeStart < 0 || rangeStart > rangeEnd )
					{
						response.setHeader("Content-Range", "bytes */" + totalLen);
						response.sendError(416);
						baseRequest.setHandled(true);
						return;
					}
					} catch(Exception e) { rangeStart = 0; rangeEnd = totalLen - 1; partial = false; }
				}

				String mime = Utils.GetMimeType(safSubPath);
				response.setContentType(mime);
				long modified = doc.lastModified();
				if( modified > 0 ) response.setDateHeader("Last-Modified", doc.lastModified());
				response.setHeader("Accept-Ranges", "bytes");
				response.setHeader("Access-Control-Allow-Origin", "*");

				// For an empty file the range block is skipped, so end is -1 and the length is 0.
				long sendLen = rangeEnd - rangeStart + 1;
				response.setHeader("Content-Length", Long.toString(sendLen));

				if( partial )
				{
					response.setStatus(206);
					response.setHeader("Content-Range", "bytes " + rangeStart + "-" + rangeEnd + "/" + totalLen);
				}

				// From here on the request counts as answered, so a later stream failure is only
				// logged and no other handler serves it.
				baseRequest.setHandled(true);

				// HEAD gets the same headers as GET but no body.
				if( headOnly ) return;

				InputStream in = null;
				try
				{
					in = ChromeClient.s_ctx.getContentResolver().openInputStream(doc.getUri());
					if( in == null ) return;

					OutputStream out = response.getOutputStream();
					long skipped = 0;
					while( skipped < rangeStart )
					{
						// skip may move fewer bytes than asked, so the loop retries until the
						// start is reached or the stream stops advancing.
						long skip = in.skip(rangeStart - skipped);
						if( skip <= 0 ) break;
						skipped += skip;
					}
					byte[] buffer = new byte[8192];
					long remaining = sendLen;
					int n;
					// Each read is capped at the bytes still owed, so a range stops exactly at
					// rangeEnd even mid-buffer.
					while( remaining > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) > 0 )
					{
						out.write(buffer, 0, n);
						remaining -= n;
					}
					out.flush();
				}
				catch(Exception e)
				{
				    Log.e("Nxt", "SAF serve failed: " + safSubPath, e);
				}
				finally
				{
					if( in != null ) try { in.close(); } catch(Exception e) {}
				}
				
			} catch( Throwable e ){ throw sneakyThrow(e); } 
	    }

	    //rethrows checked exceptions without declaring them
	    @SuppressWarnings("unchecked")
	    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	    {
	        // Because of erasure the cast does nothing at run time, so the original throwable is
	        // thrown; the RuntimeException return type lets callers write "throw sneakyThrow(e)".
	        throw (T) thrown;
	    }
	}
}
