package com.zenbevio.lifecycle;

final class t$1 implements Runnable {

    @Override
    public void run() {
        System.exit(0);
    }
}
