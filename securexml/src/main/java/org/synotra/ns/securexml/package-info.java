/**
 * Binds every JAXB type in this package to the base namespace.
 */
@XmlSchema(namespace = "http://synotra.org/ns/securexml")
package org.synotra.ns.securexml;

import javax.xml.bind.annotation.XmlSchema;
