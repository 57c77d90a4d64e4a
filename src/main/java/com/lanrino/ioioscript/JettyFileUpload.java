package com.lanrino.ioioscript;

import java.io.File;
import java.io.IOException;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.eclipse.jetty.util.MultiPartInputStream;

/**
 * The upload servlet WebServIF puts on /upload: saves each file of a multipart POST into the init
 * parameter Folder and calls the script function OnUpload with the saved file's path.
 */
public class JettyFileUpload extends HttpServlet
{
	@Override protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		String folder = getInitParameter("Folder");
		String onUpload = getInitParameter("OnUpload");
		new File(folder).mkdirs();
		// Parts are buffered in folder, so writing one there is a rename.
		MultiPartInputStream in = new MultiPartInputStream(request.getInputStream(), request.getContentType(), new MultipartConfigElement(folder), new File(folder));
		for( Part part : in.getParts() )
		{
			String name = ((MultiPartInputStream.MultiPart) part).getContentDispositionFilename();
			if( name == null || name.length() == 0 ) continue;
			// Only the file's own name is kept, so a sent path cannot leave folder.
			name = new File(name).getName();
			part.write(name);
			if( onUpload != null ) WebServIF.s_event.OnEvent(onUpload + "(\\\"" + folder + "/" + name + "\\\")");
		}
	}
}
