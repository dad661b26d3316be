/*
 * Static helpers that drain an input stream through a 2048-unit buffer until read returns -1. One
 * decodes the stream as UTF-8 text into one string; the other copies its raw bytes into a byte
 * buffer. Neither method closes the stream, so the caller keeps ownership.
 */
package com.talterel.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

abstract public class StreamUtils
{
	public final static String AUTHORIZATION_HEADER = "Authorization";
	
	public static String readString(final InputStream entityStream) throws IOException {
		
		// The reader decodes characters that are split across byte reads, so the char buffer never
		// holds half a character.
		final Reader reader = new InputStreamReader(entityStream, "UTF-8");
		final char[] buffer = new char[2048];
		final StringBuffer stringBuffer = new StringBuffer();
		int readed;
		while ((readed = reader.read(buffer)) != -1) {
			stringBuffer.append(buffer, 0, readed);
		}
		return stringBuffer.toString();
	}
	
	public static void copyStream(final InputStream entityStream, final ByteArrayOutputStream baos) throws IOException {
		
		final byte[] buffer = new byte[2048];
		int readed;
		while ((readed = entityStream.read(buffer)) != -1) {
			baos.write(buffer, 0, readed);
		}
	}
}
