/*
 * Writes text to a servlet response, either as a multipart/mixed stream of separately flushed
 * parts or as plain output with optional <br /> line endings. A constructor fixes the mode once,
 * from an explicit flag or the request's user-agent, sets the content type and gets the writer.
 * After that, startPart or sendPart emit parts and endResponse closes the stream. Output goes to a
 * supplied JspWriter when there is one, otherwise to the response's writer.
 */
package com.prilazo.utils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class MultipartResponse
{
	private boolean  doMultipart     = false;   // Use multipart http replies?
	private boolean  disableOutput   = false;   // Disable all output?
	private boolean  addBrTags       = true;    // Add <br /> tags to output?
	private String   boundry         = "MultipartResponse";   // Separator between multipart pieces
	private HttpServletResponse response;
	private PrintWriter pout;
	private JspWriter   jout;

	private MultipartResponse(HttpServletRequest request, HttpServletResponse response, JspWriter jout, boolean doMultipart) throws IOException
	{
		this.response = response;
		// Multipart mode is on if the caller asks for it or the user-agent contains " Gecko/";
		// with a null request only the flag decides.
		this.doMultipart = (useMultipart(request) || doMultipart);
		this.jout = jout;
		response.addHeader("X-Buffer-Response", "no");
		// The content type is set before the writer is obtained, and only in multipart mode; in
		// plain mode the response keeps whatever type it already has.
		setType();
		setWriter();
	}

	public MultipartResponse(HttpServletResponse response) throws IOException {
		this(null, response, null, false);
	}

	public MultipartResponse(HttpServletResponse response, boolean doMultipart) throws IOException {
		this(null, response, null, doMultipart);
	}

	public MultipartResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
		this(request, response, null, false);
	}

	public MultipartResponse(HttpServletResponse response, JspWriter jout) throws IOException {
		this(null, response, jout, false);
	}

	public MultipartResponse(HttpServletResponse response, JspWriter jout, boolean doMultipart) throws IOException {
		this(null, response, jout, doMultipart);
	}

	public MultipartResponse(HttpServletRequest request, HttpServletResponse response, JspWriter jout) throws IOException {
		this(request, response, jout, false);
	}

	public void startPart(String mimeType) {
		// Passing -1 leaves out the Content-length line, for a part whose body is written
		// afterwards.
		writePartHeader(mimeType, -1);
	}
	public void sendPart(String mimeType, String partData) throws IOException {
		// The length is the char count of partData, e.g. "hi" gives Content-length: 2; the line
		// break that println adds is not counted.
		writePartHeader(mimeType, partData.length());
		println(partData);
		flushBuffer();
	}

	public void disableIfNotUseful(HttpServletRequest request) {
		// This only suppresses writing; multipart mode and flushing are unchanged.
		disableOutput = ! useMultipart(request);
	}

	public void toggleBrTags() {
		addBrTags = ! addBrTags;
	}

	public void endResponse() throws IOException {
		if (! doMultipart) return;
		flushBuffer();
		// This is the closing boundary; plain-mode responses get nothing here.
		println("\n--" + boundry + "--");
		flushBuffer();
	}

	// Utils
	private void writePartHeader(String mimeType, int partLength) {
		if (! doMultipart) return;
		println("--" + boundry);
		println("Content-type: " + mimeType);
		if (partLength != -1)
			println("Content-length: " + partLength);
		println("");
	}

	private void println(String out) {
		if (disableOutput) return;
		if (jout != null) {
			try {
				// Multipart output is written as it is; plain output gets "<br />" appended while
				// addBrTags is true.
				jout.println(out + (doMultipart ? "" : (addBrTags ? "<br />" : "")));
			} catch (IOException io) {
				System.out.println("prilaZo: MultipartResponse: println: IOException: " + io.toString());
			}
		} else {
			pout.println(out + (doMultipart ? "" : (addBrTags ? "<br />" : "")));
		}
	}

	private void flushBuffer() {
		if (jout != null) {
			try {
				jout.flush();
			} catch (IOException io) {
				System.out.println("prilaZo: MultipartResponse: println: IOException: " + io.toString());
			}
		} else {
			pout.flush();
		}

		try {
			// Sends the buffered output to the client so each part appears as soon as it is sent;
			// a failure is only logged to standard output.
			response.flushBuffer();
		} catch (IOException io) {
			System.out.println("prilaZo: MultipartResponse: println: IOException: " + io.toString());
		}
	}

	private boolean useMultipart(HttpServletRequest request) {
		if (request == null) return false;	// no request given, so multipart support can't be detected
		String agent = request.getHeader("user-agent");
		if (agent != null && agent.indexOf(" Gecko/") != -1) return true;	// Gecko based browsers handle multipart responses
		return false;
	}

	private void setType() {
		if (doMultipart)
			response.setContentType("multipart/mixed; boundary=" + boundry);
	}

	private void setWriter() throws IOException {
		pout = response.getWriter();
	}

}
