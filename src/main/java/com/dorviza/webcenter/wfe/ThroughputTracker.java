/*
 * Measures an event rate over a sliding time window. submit records the current millisecond
 * timestamp, and read returns events per second over the last interval milliseconds. Both drop
 * stale timestamps from the head of a concurrent queue before doing anything else.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.log.LogMgr;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Logger;

public final class ThroughputTracker {
   private final long interval;
   private static final Logger log = LogMgr.getLogger(ThroughputTracker.class);
   private final Queue<Long> tracker = new ConcurrentLinkedQueue<>();

   public ThroughputTracker(long interval) {
      this.interval = interval;
   }

   public void submit() {
      long timeStamp = System.currentTimeMillis();
      this.tracker.add(timeStamp);
      this.sweep(timeStamp, false);
   }

   /**
    * Pruning stops at the first timestamp inside the window. Example: with an interval of 10000
    * and 50 entries left, the rate is 50 * 1000 / 10000 = 5.0 per second.
    */
   private double sweep(long time, boolean compute) {
      long bottom = time - this.interval;

      // Drop timestamps that fall outside the tracking interval
      for(Long currentElem = this.tracker.peek(); currentElem != null && currentElem < bottom; currentElem = this.tracker.peek()) {
         this.tracker.remove(currentElem);
      }

      if (compute) {
         // ConcurrentLinkedQueue.size walks the whole queue, so the cost of read grows with the
         // number of events in the window.
         long size = this.tracker.size();
         return size * 1000.0D / this.interval;
      } else {
         return 0.0D;
      }
   }

   public double read() {
      return this.sweep(System.currentTimeMillis(), true);
   }
}
