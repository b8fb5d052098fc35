package uk.org.synotra.stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Stand-in for a remote server that speaks the secure XML protocol over TCP, which cannot be had
 * here; the socket transport's peer in tests and tries.
 * <p>
 * It listens on a loopback port, reads each request up to the end of the client's output, posts it
 * to the URL of an httpserver transport (which does the real work), writes the reply body back and
 * closes the connection. Connections are served one at a time.
 * <p>
 * Run: <code>java uk.org.synotra.stubs.SocketPeer PORT URL</code>
 */
public class SocketPeer
	implements Runnable, Closeable
{

	private final ServerSocket serverSocket;
	private final URL url;

	/**
	 * @param port loopback port to listen on, 0 for any free one
	 * @param url  where requests are posted
	 */
	public SocketPeer( int port, URL url )
		throws IOException
	{
		this.serverSocket = new ServerSocket( port, 50, InetAddress.getLoopbackAddress() );
		this.url = url;
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	/**
	 * Serves connections until closed
	 */
	@Override
	public void run()
	{
		while( !serverSocket.isClosed() ) {
			try( Socket socket = serverSocket.accept() ) {
				byte[] request = socket.getInputStream().readAllBytes();
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoOutput( true );
				try( OutputStream out = con.getOutputStream() ) {
					out.write( request );
				}
				try( InputStream in = con.getInputStream() ) {
					in.transferTo( socket.getOutputStream() );
				}
			}
			catch( IOException ex ) {
				if( !serverSocket.isClosed() ) {
					System.err.println( "SocketPeer: " + ex );
				}
			}
		}
	}

	@Override
	public void close()
		throws IOException
	{
		serverSocket.close();
	}

	public static void main( String[] args )
		throws IOException
	{
		SocketPeer peer = new SocketPeer( Integer.parseInt( args[0] ), new URL( args[1] ) );
		System.out.println( "Forwarding 127.0.0.1:" + peer.getPort() + " to " + args[1] );
		peer.run();
	}

}
