/*
 * Mutable holder for a lock's password, timeout and enabled flag. They start at the Java defaults
 * of null, 0 and false until a setter is called.
 */
package com.lansavik.module.applock.settings;

  public class LockConfig {

      private String password;
      private long timeout;
      private boolean enabled;

      public String getPassword() {
          return password;
      }

      public void setPassword(String password) {
          this.password = password;
      }

      public void setTimeout(long timeout) {
          this.timeout = timeout;
      }

      public boolean isEnabled() {
          return enabled;
      }

      public void setEnabled(boolean enabled) {
          this.enabled = enabled;
      }
  }
