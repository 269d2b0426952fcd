/*
 * An empty class that declares no fields or methods.
 */
package mb.fw.net.provider.rest;

public class RestAuthorization {
}
