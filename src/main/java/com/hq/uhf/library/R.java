package com.hq.uhf.library;

public final class R {
    private R() {
    }
}
