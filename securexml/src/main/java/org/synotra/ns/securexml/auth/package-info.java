/**
 * Binds every JAXB type in this package to the auth namespace.
 */
@XmlSchema(namespace = "http://synotra.org/ns/securexml/auth")
package org.synotra.ns.securexml.auth;

import javax.xml.bind.annotation.XmlSchema;
