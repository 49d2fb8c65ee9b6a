// Stand-in for android-reactive-location's GoogleAPIConnectionException (the library is not served
// here). The stand-in provider needs no connection, so nothing throws it.
package pl.charmas.android.reactivelocation.observables;

public class GoogleAPIConnectionException extends RuntimeException {
}
