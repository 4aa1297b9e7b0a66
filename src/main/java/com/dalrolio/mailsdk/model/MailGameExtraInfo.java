/*
 * Holds a game-defined lock type as a public int with a getter.
 */
package com.dalrolio.mailsdk.model;

public class MailGameExtraInfo {
    public int getLockType() {
        return lockType;
    }

    public int lockType;
}
