/*
 * Plain event objects carrying package install, package removal and intruder-capture
 * notifications, each holding the value it was built with.
 */
package com.lansavik.module.applock.lockutil;

public class AppChangeEvents {

    public static class PackageInstalledEvent
    {
        String value;
        /**
         * Stays false when the one-argument constructor is used.
         */
        boolean flag;

        public PackageInstalledEvent(String value)
        {
            this.value = value;
        }

        public PackageInstalledEvent(String value, boolean flag) {
            this.value = value;
            this.flag = flag;
        }

        public String getValue()
        {
            return value;
        }

        public boolean getFlag() {
            return flag;
        }
    }
    
    public static class PackageRemovedEvent
    {
        String value;
        public PackageRemovedEvent(String value)
        {
            this.value = value;
        }
        public String getValue()
        {
            return value;
        } 
    }

    public static class IntruderCapturedEvent
    {
        /**
         * Package-private with no getter, so only code in this package can read it.
         */
        int value;
        public IntruderCapturedEvent(int value)
        {
            this.value = value;
        }
    }

}
