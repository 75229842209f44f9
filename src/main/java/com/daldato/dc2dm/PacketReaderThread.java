/*
 * Thread that simply runs its PacketReader's readLoop; the thread ends when that loop returns.
 */
package com.daldato.dc2dm;

class PacketReaderThread extends Thread {

    final PacketReader owner;

    PacketReaderThread(PacketReader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
      this.owner.readLoop();
    }
}
