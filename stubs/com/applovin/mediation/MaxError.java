/** Stand-in for the AppLovin MAX SDK (an ad service that can't be had here): a load or display error. */
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
