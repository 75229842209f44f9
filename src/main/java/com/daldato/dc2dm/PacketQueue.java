/*
 * Holds received packets for consumers; enqueue is synchronized and notifies all waiting threads
 * after each add.
 */
package com.daldato.dc2dm;

import com.daldato.dc2dm.packet.Packet;

import java.util.LinkedList;

/**
 * Queues packets accepted by an optional PacketFilter, newest first.
 */
public class PacketQueue {
 
  private LinkedList queue = new LinkedList();
  private PacketFilter filter; 

  protected synchronized void enqueue(Packet packet) {
    if (packet != null && (filter == null || filter.accept(packet))) {
      // At 65536 packets the oldest, at the tail, is dropped first.
      if (queue.size() == 1 << 16) queue.removeLast();
      queue.addFirst(packet);
      notifyAll();
    }
  }
}
