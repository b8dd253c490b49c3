// Stand-in for the Mobvista SDK's collection of failed lookups
// (com.mobvista.msdk.hack.AssertionArrayException): a bridge adds each failure it is handed.
package com.mobvista.msdk.hack;

import java.util.ArrayList;
import java.util.List;

public class AssertionArrayException extends Exception {
    private final List<Hack.HackDeclaration.HackAssertionException> failures = new ArrayList<>();

    public AssertionArrayException(String message) {
        super(message);
    }

    public void addException(Hack.HackDeclaration.HackAssertionException e) {
        failures.add(e);
        addSuppressed(e);
    }
}
