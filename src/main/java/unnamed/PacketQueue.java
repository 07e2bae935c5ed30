/*
 * Thread-safe first-in, first-out queue of objects kept as a singly walked chain of LinkedNode
 * values. Every method locks the queue, so producers and consumers on different threads can share
 * it, and count always matches the number of nodes.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class PacketQueue {
   private int count = 0;
   private LinkedNode head = null;
   private LinkedNode tail = null;

   /**
    * The first item becomes both head and tail; later items are linked after the tail.
    */
   public final synchronized void enqueue(Object item) {
      if(this.head == null) {
         this.head = this.tail = new LinkedNode(item);
      } else {
         LinkedNode node = new LinkedNode(item, this.tail, null);
         this.tail.next = node;
         this.tail = node;
      }

      ++this.count;
   }

   /**
    * Throws NoSuchElementException when empty, so callers check size first.
    */
   public final synchronized Object dequeue() {
      if(this.head == null) {
         throw new NoSuchElementException();
      } else {
         Object item = this.head.value;
         --this.count;
         // Taking the only item clears both ends, so the next enqueue starts a fresh chain.
         if(this.head == this.tail) {
            this.tail = null;
            this.head = null;
         } else {
            this.head = this.head.next;
         }

         return item;
      }
   }

   public final synchronized int size() {
      return this.count;
   }
}
