/*
 * Supplies socket transport factories with the parameter keys for the endpoint and the properties
 * they advertise.
 */
package uk.org.synotra.xml.secure.transport.socket;

import java.util.LinkedHashSet;
import java.util.Set;

import uk.org.synotra.xml.secure.TransportFactory;
import uk.org.synotra.xml.secure.TransportProperty;

abstract class AbstractSocketFactory
	extends TransportFactory
{

	public static final String ADDRESS = "address";
	public static final String PORT = "port";

	protected static Set<TransportProperty> getDefaultProperties()
	{
		// A fresh insertion-ordered set is built on each call, so address comes before port.
		Set<TransportProperty> properties = new LinkedHashSet<>();
		properties.add( new TransportProperty( ADDRESS, "", true ) );
		properties.add( new TransportProperty( PORT, "", false ) );
		return properties;
	}

}
