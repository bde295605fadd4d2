/*
 * Receives the user's age from the channel as a whole number.
 */
package com.vellalia.callback;

public interface UserAgeCallback {
    void getUerAge(int age);
}
