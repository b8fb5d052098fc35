/*
 * Resolves a transport's socket endpoint from its parameter map at construction and drives each
 * message through subclass hooks. Both send paths open a connection and then write the object.
 * send then calls waitForResponse, while sendSync returns what receive reads. JAXB failures from
 * these hooks reach callers as IOException, with the original exception as the cause.
 */
package uk.org.synotra.xml.secure.transport.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import javax.xml.bind.JAXBException;

import uk.org.synotra.util.string.StringUtils;
import uk.org.synotra.util.xml.JAXBUtil;
import uk.org.synotra.xml.secure.AbstractTransport;
import uk.org.synotra.xml.secure.Exchange;

public abstract class AbstractSocketTransport<T extends Exchange<U, S>, U, S>
	extends AbstractTransport<T, U, S>
{

	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private InetSocketAddress socketAddress;

	AbstractSocketTransport(
		String name,
		JAXBUtil jaxbUtil,
		Map<String, Object> params )
	{
		super( name, jaxbUtil );
		// Port is required, a missing or empty address means the wildcard address

		Object pAddress = params.get( AbstractSocketFactory.ADDRESS );
		Object pPort = params.get( AbstractSocketFactory.PORT );

		if( pPort == null ) {
			throw new NullPointerException( "port is required" );
		}

		// Stays 0 when the port is neither a String nor a Number, so the range check below rejects
		// it; a non-numeric String instead fails in parseInt with NumberFormatException.
		int port = 0;
		if( pPort instanceof String ) {
			port = Integer.parseInt( String.class.cast( pPort ) );
		}
		else if( pPort instanceof Number ) {
			port = Number.class.cast( pPort ).intValue();
		}

		// For example, the String "8080" passes, while 0 or a Long of 70000 is rejected.
		if( port < 1 || port > 65535 ) {
			throw new IllegalArgumentException( "port out of range 0 < port <=65535" );
		}

		if( pAddress == null ) {
			this.socketAddress = new InetSocketAddress( port );
		}
		else if( pAddress instanceof InetAddress ) {
			this.socketAddress = new InetSocketAddress( InetAddress.class.cast( pAddress ), port );
		}
		else if( pAddress instanceof String ) {
			String sAddress = String.class.cast( pAddress );
			// An empty String is treated like a null address and gives the wildcard address.
			if( !StringUtils.isStringEmpty( sAddress ) ) {
				this.socketAddress = new InetSocketAddress( sAddress, port );
			}
			else {
				this.socketAddress = new InetSocketAddress( port );
			}
		}
		else {
			throw new IllegalArgumentException( "address is invalid" );
		}
	}

	public final InetSocketAddress getSocketAddress()
	{
		return socketAddress;
	}

	@Override
	public void send( Object obj )
		throws IOException
	{
		try {
			openConnection();
			sendImpl( obj );
			waitForResponse();
		}
		catch( JAXBException ex ) {
			throw new IOException( ex );
		}
	}

	@Override
	public Object sendSync( Object obj )
		throws IOException
	{
		try {
			openConnection();
			sendImpl( obj );
			return receive();
		}
		catch( JAXBException ex ) {
			throw new IOException( ex );
		}
	}

	protected void waitForResponse()
		throws IOException
	{}

	protected abstract void openConnection()
		throws IOException;

	protected abstract void sendImpl( Object obj )
		throws JAXBException, IOException;

	protected abstract Object receive()
		throws IOException, JAXBException;

}
