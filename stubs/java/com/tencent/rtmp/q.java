// Stand-in for the live-streaming SDK's camera restart task (native, not served here): p.java posts it to the
// publisher's handler after switching the beauty surface's resolution.
package com.tencent.rtmp;

final class q implements Runnable {
    private final p a;

    q(p event) {
        this.a = event;
    }

    @Override
    public void run() {
        a.c.actions.add("startCamera");
    }
}
