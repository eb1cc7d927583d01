/*
 * Lazily created singleton holding one flag, keepScreen, which starts false and is read and set
 * through plain accessors.
 */
package com.zenrivio.apptrans.config;

public class TransferConfig {

  private boolean keepScreen;

  private static volatile TransferConfig instance;

  public static TransferConfig getInstance() {
    if (instance == null) {
      synchronized (TransferConfig.class) {
        if (instance == null) {
          instance = new TransferConfig();
        }
      }
    }
    return instance;
  }

  public boolean isKeepScreen() {
    return keepScreen;
  }

  public void setKeepScreen(boolean keepScreen) {
    this.keepScreen = keepScreen;
  }
}
