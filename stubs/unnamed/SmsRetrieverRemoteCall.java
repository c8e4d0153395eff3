// Stand-in for Play Services' remote call that starts the SMS user consent.
package unnamed;

public final class SmsRetrieverRemoteCall {
}
