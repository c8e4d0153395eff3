// Stand-in for Play Services' Feature: a named capability a request needs.
package unnamed;

/**
 * It has only a name, whereas Play Services' Feature also carries a version.
 */
public final class ApiFeature {
    public final String name;

    public ApiFeature(String name) {
        this.name = name;
    }
}
