/*
 * Contract that checks a password for an integer action code and separately reports whether
 * verification has happened.
 */
package com.lansavik.module.applock.callbacks;

public interface Verifier {

    boolean verify(int action, String password);

    boolean isVerified();

}
