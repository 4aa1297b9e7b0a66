package com.dalrolio.plugin.tools;

public final class R {

    private R() {
    }

}
