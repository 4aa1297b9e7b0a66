/*
 * Reports whether a friend is shielded and turns shielding on or off.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IShieldFriend {
    boolean isShield();

    void shieldFriend();

    void unShieldFriend();
}
