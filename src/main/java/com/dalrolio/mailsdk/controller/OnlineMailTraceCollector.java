package com.dalrolio.mailsdk.controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Traces pushed mail ids from WebSocket arrival through the update notice to the unread notice. A
 * record stays in flight until its unread notice arrives or it goes stale. It then waits in ready
 * until flush drains it in batches. Overflow in either stage is counted as dropped.
 */
public final class OnlineMailTraceCollector {

    public static final long STALE_IN_FLIGHT_MS = 2 * 60 * 1000L;
    public static final long FLUSH_INTERVAL_MS = 60 * 1000L;
    public static final int FLUSH_BATCH_SIZE = 40;
    public static final int MAX_IN_FLIGHT = 200;
    public static final int MAX_READY = 300;

    public interface Clock {
        long now();
    }

    public interface Flusher {
        void flush(List<OnlineMailTraceRecord> batch, int dropped);
    }

    private final Clock clock;

    private final ConcurrentHashMap<String, OnlineMailTraceRecord> inFlight = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<String> inFlightOrder = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<OnlineMailTraceRecord> ready = new ConcurrentLinkedQueue<>();
    /**
     * Kept beside the queue because ConcurrentLinkedQueue.size() walks every node. Decrements
     * clamp at zero so racing updates never go negative.
     */
    private final AtomicInteger readyCount = new AtomicInteger();
    private final AtomicInteger droppedCount = new AtomicInteger();
    /**
     * Starts at 0, so the first shouldFlush with any ready record passes the interval test.
     */
    private volatile long lastFlushTime;

    public OnlineMailTraceCollector() {
        this(new Clock() {
            @Override
            public long now() {
                return System.currentTimeMillis();
            }
        });
    }

    public OnlineMailTraceCollector(Clock clock) {
        this.clock = clock != null ? clock : new Clock() {
            @Override
            public long now() {
                return System.currentTimeMillis();
            }
        };
    }

    public void onWsArrive(String[] mailIds) {
        if (mailIds == null || mailIds.length == 0) {
            return;
        }
        long ts = clock.now();
        for (String id : mailIds) {
            if (id == null || id.length() == 0) {
                continue;
            }
            OnlineMailTraceRecord record = new OnlineMailTraceRecord();
            record.mailId = id;
            record.wsTime = ts;
            // A repeated id keeps its first arrival time and is not queued again for eviction
            // order.
            if (inFlight.putIfAbsent(id, record) == null) {
                inFlightOrder.offer(id);
            }
        }
        evictInFlightIfNeeded();
    }

    public void onMailUpdateNotify(String[] mailIds) {
        stamp(mailIds, new Stamp() {
            @Override
            public void apply(OnlineMailTraceRecord record, long ts) {
                record.mailUpdateTime = ts;
            }
        });
    }

    public void onUnreadNotify(String[] mailIds) {
        if (mailIds == null || mailIds.length == 0) {
            return;
        }
        long ts = clock.now();
        for (String id : mailIds) {
            if (id == null || id.length() == 0) {
                continue;
            }
            // Only ids still in flight complete. An unread notice for an evicted or already
            // promoted id is ignored.
            OnlineMailTraceRecord record = inFlight.remove(id);
            if (record != null) {
                record.unreadTime = ts;
                offerReady(record);
            }
        }
    }

    /**
     * Flushes when 40 records wait, or when any wait and at least 60 000 ms have passed since the
     * last flush. For example, 3 ready with the last flush 61 000 ms ago gives true.
     */
    public boolean shouldFlush(long now) {
        int size = readyCount.get();
        if (size >= FLUSH_BATCH_SIZE) {
            return true;
        }
        return size > 0 && now - lastFlushTime >= FLUSH_INTERVAL_MS;
    }

    public void flush(long now, boolean force, Flusher flusher) {
        if (flusher == null) {
            return;
        }
        // Stale records are promoted before the check so that they count toward the batch.
        promoteStale(now);
        if (!force && !shouldFlush(now)) {
            return;
        }
        lastFlushTime = now;
        // The drop count goes only with the first batch. If ready is empty, the count is cleared
        // without reaching the flusher.
        int dropped = droppedCount.getAndSet(0);
        // Drains the whole queue in batches of up to 40, so 95 records give 40, 40 and 15.
        while (!ready.isEmpty()) {
            List<OnlineMailTraceRecord> batch = new ArrayList<>(FLUSH_BATCH_SIZE);
            while (batch.size() < FLUSH_BATCH_SIZE) {
                OnlineMailTraceRecord record = ready.poll();
                if (record == null) {
                    break;
                }
                readyCount.updateAndGet(new java.util.function.IntUnaryOperator() {
                    @Override
                    public int applyAsInt(int v) {
                        return Math.max(0, v - 1);
                    }
                });
                batch.add(record);
            }
            if (batch.isEmpty()) {
                break;
            }
            flusher.flush(batch, dropped);
            dropped = 0;
        }
    }

    public int inFlightSize() {
        return inFlight.size();
    }

    public int readySize() {
        return readyCount.get();
    }

    public int getDroppedCount() {
        return droppedCount.get();
    }

    public List<OnlineMailTraceRecord> snapshotReady() {
        return new ArrayList<>(ready);
    }

    private void promoteStale(long now) {
        if (inFlight.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, OnlineMailTraceRecord>> it = inFlight.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, OnlineMailTraceRecord> entry = it.next();
            OnlineMailTraceRecord record = entry.getValue();
            // A record with no positive arrival time is never promoted.
            if (record == null || record.wsTime <= 0) {
                continue;
            }
            // After 120 000 ms without an unread notice the record moves to ready, with unreadTime
            // still 0.
            if (now - record.wsTime >= STALE_IN_FLIGHT_MS) {
                it.remove();
                offerReady(record);
            }
        }
    }

    private void evictInFlightIfNeeded() {
        // inFlightOrder may hold ids that already left inFlight. Those are polled and skipped
        // without counting as drops.
        while (inFlight.size() > MAX_IN_FLIGHT) {
            String old = inFlightOrder.poll();
            if (old == null) {
                break;
            }
            if (inFlight.remove(old) != null) {
                droppedCount.incrementAndGet();
            }
        }
    }

    private interface Stamp {
        void apply(OnlineMailTraceRecord record, long ts);
    }

    private void stamp(String[] mailIds, Stamp stamp) {
        if (mailIds == null || mailIds.length == 0 || stamp == null) {
            return;
        }
        long ts = clock.now();
        for (String id : mailIds) {
            if (id == null || id.length() == 0) {
                continue;
            }
            OnlineMailTraceRecord record = inFlight.get(id);
            if (record != null) {
                stamp.apply(record, ts);
            }
        }
    }

    private void offerReady(OnlineMailTraceRecord record) {
        ready.offer(record);
        readyCount.incrementAndGet();
        // Above 300 ready records the oldest are discarded, and each one is counted as dropped.
        while (readyCount.get() > MAX_READY) {
            OnlineMailTraceRecord drop = ready.poll();
            if (drop == null) {
                // The queue is empty while the count is still over the limit, so the count is
                // reset to match.
                readyCount.set(0);
                break;
            } else {
                readyCount.updateAndGet(new java.util.function.IntUnaryOperator() {
                    @Override
                    public int applyAsInt(int v) {
                        return Math.max(0, v - 1);
                    }
                });
            }
            droppedCount.incrementAndGet();
        }
    }
}
