/*
 * Immutable description of one transport configuration property: its name, default value and
 * whether it may be omitted.
 */
package uk.org.synotra.xml.secure;

public final class TransportProperty {

    private final String name;
    private final String defaultValue;
    private final boolean optional;

    public TransportProperty(String name, String defaultValue, boolean optional) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.optional = optional;
    }

    /**
     * Equality uses only the name. Two properties that differ in default or optional flag are
     * equal, so a Set keeps one per name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TransportProperty other = TransportProperty.class.cast(obj);
        return (name == null && other.name == null) || (name != null && name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, which keeps this consistent with equals. A null name gives 59 *
        // 3 + 0 = 177.
        int hash = 3;
        hash = 59 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

}
