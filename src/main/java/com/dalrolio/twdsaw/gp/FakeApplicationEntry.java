/*
 * Logs the class objects of three classes under the tag Fake, so each class is referenced from
 * code.
 */
package com.dalrolio.twdsaw.gp;

import android.UnusedStub;
import android.util.Log;

public class FakeApplicationEntry {
    public static void main(String[] args) {
        Log.d("Fake", MainActivity.class.toString());
        Log.d("Fake", GoogleIAB.class.toString());
        Log.d("Fake", UnusedStub.class.toString());
    }
}
