/*
 * Sends marshalled protocol messages to one fixed server URL, opening a fresh URLConnection for
 * every call. The constructor settles that URL from exactly one of the uri or url parameters. send
 * writes the message, then blocks until one reply byte or end of stream arrives, and discards it.
 * sendSync writes the message and unmarshals the reply body into an object. Both use the shared
 * protocol JAXBUtil from TransportFactory, not the one given to the constructor, and release each
 * borrowed marshaller or unmarshaller afterwards.
 */
package uk.org.synotra.xml.secure.transport.xmpp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.AbstractTransport;
import uk.org.synotra.xml.secure.TransportFactory;

/**
 * The XML Secure
 * {@link Transport} which transports the secure message to a remote
 * server
 * <p/>
 *
 * @param <U> The UserContainer class
 * @param <S> The UserSession class
 */
public class XMPPClientTransport<U, S> extends AbstractTransport<XMPPClientExchange<U, S>, U, S> {

	private static final String ERROR_PREFIX = XMPPClientFactory.URI + " and " + XMPPClientFactory.URL;
	private URL serverUrl;

	/**
	 * Any failure to parse or convert a parameter is rethrown as IllegalArgumentException, so a
	 * constructed transport always holds a non-null serverUrl.
	 */
	XMPPClientTransport(JAXBUtil jaxbUtil, Map<String, Object> params) {
		super(XMPPClientFactory.NAME, jaxbUtil);
		Object uri = params.get(XMPPClientFactory.URI);
		Object url = params.get(XMPPClientFactory.URL);

		if (uri == null && url == null) {
			throw new IllegalArgumentException("One of " + ERROR_PREFIX + " is required");
		}

		if (uri != null) {
			if (url != null) {
				throw new IllegalArgumentException("Only one of " + ERROR_PREFIX + " is permitted");
			}
			try {
				// A value that is not a URI is parsed from String.valueOf. toURL then fails on a
				// relative URI or an unknown protocol, and the broad catch wraps both cases.
				if (!(uri instanceof URI)) {
					uri = new URI(String.valueOf(uri));
				}
				this.serverUrl = URI.class.cast(uri).toURL();
			}
			catch (Exception ex) {
				throw new IllegalArgumentException(XMPPClientFactory.URI + " is invalid", ex);
			}
		}
		else {
			if (url instanceof URL) {
				this.serverUrl = URL.class.cast(url);
			}
			else {
				try {
					this.serverUrl = new URL(String.valueOf(url));
				}
				catch (MalformedURLException ex) {
					throw new IllegalArgumentException(XMPPClientFactory.URL + " is invalid", ex);
				}
			}
		}
	}

	@Override
	protected XMPPClientExchange<U, S> createExchange(String sessionId, Object message) {
		return new XMPPClientExchange<U, S>(this, sessionId, message);
	}

	@Override
	public void send(Object obj) throws IOException {
		// The connection is opened outside the try, so I/O errors from openConnection propagate as
		// they are, and only JAXBException is wrapped.
		URLConnection con = openConnection();
		try {
			send(con, obj);
			waitForResponse(con);
		}
		catch (JAXBException ex) {
			throw new IOException(ex);
		}
	}

	@Override
	public Object sendSync(Object obj) throws IOException {
		try {
			URLConnection con = openConnection();
			send(con, obj);
			return receive(con);
		}
		catch (JAXBException ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * These settings must be made before getOutputStream connects the connection.
	 * setDoOutput(true) is what allows the request body to be written.
	 */
	private URLConnection openConnection() throws IOException {
		URLConnection con = serverUrl.openConnection();

		con.setDoInput(true);
		con.setDoOutput(true);
		con.setAllowUserInteraction(false);
		con.setUseCaches(false);
		con.setRequestProperty("Content-type",
				"application/x-www-form-urlencoded");
		return con;
	}

	private void send(URLConnection con, Object obj) throws JAXBException, IOException {
		// The marshaller is borrowed from the shared pool, and the finally block returns it even
		// when marshal or the stream throws.
		Marshaller marshaller = TransportFactory.getProtocolJAXBUtil().getMarshaller();
		try (OutputStream out = con.getOutputStream()) {
			marshaller.marshal(obj, out);
			out.flush();
		}
		finally {
			TransportFactory.getProtocolJAXBUtil().release(marshaller);
		}
	}

	private Object receive(URLConnection con) throws IOException, JAXBException {
		Unmarshaller unmarshaller = TransportFactory.getProtocolJAXBUtil().getUnmarshaller();
		// Calling getInputStream after the body is written is what makes the exchange complete and
		// exposes the reply, which is unmarshalled in full.
		try (InputStream is = con.getInputStream()) {
			return unmarshaller.unmarshal(is);
		}
		finally {
			TransportFactory.getProtocolJAXBUtil().release(unmarshaller);
		}
	}

	/**
	 * Wait for the remote end to process the message
	 */
	private void waitForResponse(URLConnection con) throws IOException {
		// A single read is enough to block until the server replies: it returns one byte, or -1 on
		// an empty body. Any remaining bytes are dropped when the stream is closed.
		InputStream is = con.getInputStream();
		try {
			is.read();
		}
		finally {
			is.close();
		}
	}
}
