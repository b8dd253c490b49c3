// Stand-in for the Mobvista SDK's bridge declarations (com.mobvista.msdk.config.system.BridgeSystem):
// the HackCollection a plugin bridge implements, and the GROUP annotation naming its group.
package com.mobvista.msdk.config.system;

import com.mobvista.msdk.hack.Hack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class BridgeSystem {

    public enum GroupType {
        COMMON
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface GROUP {
        GroupType TYPE();
    }

    /** A bridge's classes, methods and fields, resolved in that order. */
    public interface HackCollection {
        void allClasses() throws Hack.HackDeclaration.HackAssertionException;

        void allMethods() throws Hack.HackDeclaration.HackAssertionException;

        void allFields();
    }
}
