/*
 * Declares an empty public class with no fields, methods or explicit constructors.
 */
package com.dalrolio.mailsdk.db;

public class MailDBManagerHelper {
}
