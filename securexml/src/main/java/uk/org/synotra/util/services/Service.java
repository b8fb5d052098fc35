package uk.org.synotra.util.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.ServiceConfigurationError;
import java.util.Set;

/**
 * Reads the provider lists that {@link java.util.ServiceLoader} reads, without loading the classes
 */
public final class Service
{

    private Service()
    {
    }

    /**
     * The class names listed in every META-INF/services/serviceName resource of a ClassLoader
     * <p>
     * @param serviceName name of the service resource
     * @param classLoader loader to search
     * <p>
     * @return class names in the order found, each once
     */
    public static Collection<String> providerClassNames( String serviceName,
                                                         ClassLoader classLoader )
    {
        Set<String> names = new LinkedHashSet<>();
        try {
            Enumeration<URL> resources = classLoader.getResources( "META-INF/services/" + serviceName );
            while( resources.hasMoreElements() ) {
                try( BufferedReader reader = new BufferedReader( new InputStreamReader(
                        resources.nextElement().openStream(), StandardCharsets.UTF_8 ) ) ) {
                    String line;
                    while( ( line = reader.readLine() ) != null ) {
                        // A '#' starts a comment, as in ServiceLoader's files
                        int comment = line.indexOf( '#' );
                        String name = ( comment < 0 ? line : line.substring( 0, comment ) ).trim();
                        if( !name.isEmpty() ) {
                            names.add( name );
                        }
                    }
                }
            }
        }
        catch( IOException ex ) {
            throw new ServiceConfigurationError( "Failed to read service " + serviceName, ex );
        }
        return names;
    }

}
