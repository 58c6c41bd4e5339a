/*
 * Holds pending webcenter IDs as bitmaps, one growable list of fixed-size bit pages per site, and
 * hands them out in batches through the BlockingQueue interface, where each queue element is a
 * collection of ID strings. put splits every ID into site, page and bit via IdGenerator, sets that
 * bit, grows the site's page list on demand and then wakes waiting consumers. poll takes, per
 * site, the highest non-empty page whole and turns its bits back into IDs, so an ID queued twice
 * comes out once. Locking is layered: a fair read-write lock for the site map, each page list's
 * monitor for its size and appends, and each page's monitor for its bits.
 */
package com.dorviza.webcenter.async;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PagedBitMapIDQueue implements BlockingQueue<Collection<String>> {
    /**
     * A shift of 13 gives pages of 8192 bits.
     */
    private static final int PAGE_SHIFT_DEFAULT = 13;
    private final int pageShift;
    private final int pageSize;
    /**
     * Highest accepted index, so that a page number never exceeds Integer.MAX_VALUE; with shift 13
     * it is 2147483647 * 8192 + 8191 = 17592186044415, which falls on page 2147483647.
     */
    private final long maxIndex;

    /**
     * poll replaces content with a fresh BitSet instead of clearing it, so the old set can still
     * be read after the page monitor is released.
     */
    private static final class Page {
        volatile BitSet content = new BitSet();
    }
    /**
     * Maps a site ID to its pages, where the list position is the page number; lists only grow,
     * and only clear removes sites.
     */
    private final HashMap<Integer,ArrayList<Page>> pages = new HashMap<>();
    /**
     * Guards only the map itself; list contents are guarded by the list's monitor and bits by each
     * page's monitor.
     */
    private final ReadWriteLock mapLock = new ReentrantReadWriteLock(true);
    /**
     * Monitor that take and the timed poll wait on, and that put notifies after setting its bits.
     */
    private final Object waitGuard = new Object();
    
    public PagedBitMapIDQueue() {
        this(PAGE_SHIFT_DEFAULT);
    }
    
    public PagedBitMapIDQueue(int pageShift) {
        this.pageShift = pageShift;
        this.pageSize = 1<<pageShift;
        
        // cannot use bit 31/32
        this.maxIndex = (((long)Integer.MAX_VALUE) << pageShift) + pageSize - 1;
    }

    /**
     * Splits an ID's index into a page number and a bit within the page. With the default shift of
     * 13 (8192 bits per page), index 20000 gives page 2 and bit 3616. Throws for malformed IDs,
     * negative indexes and indexes above maxIndex.
     */
    private Pair<Integer, Integer> pagedIndex(String id) {
        if(!(IdGenerator.isIDFormat(id)))
            throw new IllegalArgumentException("" + id + " is not a valid webcenter id");
        long index = IdGenerator.getIndex(id);

        if(index<0)
            throw new IllegalArgumentException("negative indexes not allowed");
        if(index>maxIndex)
            throw new IllegalArgumentException("exceeds the maximum index; max: " +
                   maxIndex + "; current:" +
                   index);

        final long pageIndex = index>>pageShift;
        final long contentIndex = index - (pageIndex<<pageShift);
        return new Pair<>((int)pageIndex, (int)contentIndex);
    }

    /**
     * Copies the site IDs under the read lock so callers can loop over them while other threads
     * add sites.
     */
    private Collection<Integer> keys() {
        this.mapLock.readLock().lock();
        try {
            return new ArrayList<>(pages.keySet());
        } finally {
            this.mapLock.readLock().unlock();
        }
    }

    /**
     * Returns the site's list, creating it if absent, together with its size read under the list
     * monitor. The map is checked again under the write lock because another thread may have
     * inserted a list between the two locks; without that check a second list could replace the
     * first and lose its pages. The returned size may already be stale, but it can only be too
     * low, never too high.
     */
    private Pair<ArrayList<Page>,Integer> getPageList(int siteID) {
        ArrayList<Page> pageList;
        this.mapLock.readLock().lock();
        try {
            pageList = pages.get(siteID);
        } finally {
            this.mapLock.readLock().unlock();
        }
        if(pageList==null) {
            this.mapLock.writeLock().lock();
            try {
                pageList = pages.get(siteID);
                if(pageList==null) {
                    pageList=new ArrayList<>();
                    pages.put(siteID, pageList);
                }
            } finally {
                this.mapLock.writeLock().unlock();
            }
        }
        synchronized (pageList) {
            return new Pair<>(pageList, pageList.size());
        }
    }

    /**
     * Reads a page under the list's monitor, which put holds while it appends, so a concurrent
     * resize cannot hand back a stale slot.
     */
    private static Page page(ArrayList<Page> pageList, int index) {
        synchronized (pageList) {
            return pageList.get(index);
        }
    }

    @Override
    public Collection<String> remove() {
        // Throws NoSuchElementException whenever poll returns null.
        Collection<String> out = poll();
        if(out==null)
            throw new NoSuchElementException();
        return out;
    }

    /**
     * Builds one batch across all sites, taking at most one page per site, namely the
     * highest-numbered non-empty page. Returns null rather than an empty list when nothing is
     * taken.
     */
    @Override
    public Collection<String> poll() {
        ArrayList<String> out = new ArrayList<>();
        for (int key : keys()) {
            Pair<ArrayList<Page>, Integer> pPair = getPageList(key);
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();

            for(int i = numPages-1; i>=0; i--) {
                Page p = page(pageList, i);
                BitSet set = null;
                // The swap happens under the page monitor, so a concurrent put or remove acts
                // either on the old set, which is drained here, or on the new one.
                synchronized (p) {
                    if(!p.content.isEmpty()) {
                        set = p.content;
                        p.content = new BitSet();
                    }
                }
                if(set!=null) {
                    // Rebuilds each index from page and bit: with shift 13, page 1 bit 5 gives 1
                    // << 13 = 8192 plus 5 = 8197. Bits are emitted from highest to lowest.
                    long offset = ((long)i)<<pageShift;
                    for(int j=set.length()-1; j>=0; j--) {
                        if(set.get(j))
                            out.add(IdGenerator.buildId(key, (int)offset + j));
                    }
                    // Stops after the first non-empty page, so lower pages of this site wait for
                    // later polls.
                    break;
                }
            }
        }
        return out.size()>0 ? out : null;
    }

    @Override
    public Collection<String> element() {
        // Peeking throws, since bits can only be read through poll, which removes the page it
        // reads.
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    @Override
    public Collection<String> peek() {
        throw new UnsupportedOperationException("no peeking opertions supported");
    }

    /**
     * Counts queued IDs, not batches, by summing the set bits of every page, and caps the long
     * total at Integer.MAX_VALUE.
     */
    @Override
    public int size() {
        long size=0;
        for (int key : keys()) {
            Pair<ArrayList<Page>, Integer> pPair = getPageList(key);
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();

            for (int i = numPages - 1; i >= 0; i--) {
                Page p = page(pageList, i);
                synchronized (p) {
                    size += p.content.cardinality();
                }
            }
        }
        return size>Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)size;
    }

    @Override
    public boolean isEmpty() {
       // Returns false at the first page with any bit set; take and the timed poll use this to
       // decide whether to sleep.
       for (int key : keys()) {
            Pair<ArrayList<Page>, Integer> pPair = getPageList(key);
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();

            for (int i = numPages - 1; i >= 0; i--) {
                Page p = page(pageList, i);
                synchronized (p) {
                    if( !p.content.isEmpty())
                        return false;
                }
            }
        }
        return true;
    }

    @Override
    public Iterator<Collection<String>> iterator() {
        throw new UnsupportedOperationException("no iterating allowed");
    }

    @Override
    public Object[] toArray() {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public <T> T[] toArray(T[] a) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean addAll(Collection<? extends Collection<String>> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("not implemented");
    }

    @Override
    public void clear() {
        // Drops every site's page list at once under the write lock, so later calls start from
        // empty sites.
        this.mapLock.writeLock().lock();
        try {
            pages.clear();
        } finally {
            this.mapLock.writeLock().unlock();
        }
    }

    @Override
    public boolean add(Collection<String> e) {
        return offer(e);
    }

    @Override
    public boolean offer(Collection<String> e) {
        // The queue has no bound, so true is returned once put completes.
        put(e);
        return true;
    }

    @Override
    public void put(Collection<String> e) {
        for (String s : e) {
            int key = IdGenerator.getSiteID(s);
            Pair<ArrayList<Page>, Integer> pPair = getPageList(key);
            int numPages = pPair.getRight();
            ArrayList<Page> pageList = pPair.getLeft();
            Pair<Integer, Integer> indexes = pagedIndex(s);
            int pageIndex = indexes.getLeft();
            int contentIndex = indexes.getRight();

            if(numPages<=pageIndex) {
                synchronized (pageList) {
                    // Reads the size again on every pass because another put may have appended
                    // pages since getPageList; appending until the size passes pageIndex makes
                    // that page exist, e.g. a size of 1 and page 3 add three pages.
                    for (numPages = pageList.size(); numPages <= pageIndex; numPages = pageList.size()) {
                        pageList.add(new Page());
                    }
                }
            }
            Page p = page(pageList, pageIndex);
            synchronized (p) {
                p.content.set(contentIndex);
            }
        }
        // Notifies under waitGuard, so a consumer that saw an empty queue under the same monitor
        // is already waiting and does not miss this wakeup.
        synchronized (waitGuard) {
            waitGuard.notifyAll();
        }
    }

    @Override
    public boolean offer(Collection<String> e, long timeout, TimeUnit unit) throws InterruptedException {
        return offer(e);
    }

    @Override
    public Collection<String> take() throws InterruptedException {
        while(true) {
            Collection<String> out = poll();
            if (out != null)
                return out;
            synchronized (waitGuard) {
                if (this.isEmpty())
                    waitGuard.wait();
            }
        }
    }

    @Override
    public Collection<String> poll(long timeout, TimeUnit unit) throws InterruptedException {
        long now = System.currentTimeMillis();
        long stoptime = now + unit.toMillis(timeout);
        do {
            now = System.currentTimeMillis();
            final Collection<String> out = poll();
            if (out != null)
                return out;
            synchronized (waitGuard) {
                if (now < stoptime && this.isEmpty())
                    waitGuard.wait(stoptime - now);
            }
            now = System.currentTimeMillis();
        } while(now < stoptime);
        return null;
    }

    @Override
    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean remove(Object o) {
        if(o instanceof Collection)
            return remove((Collection)o);
        if(o instanceof String)
            return remove((String)o);
        return false;
    }

    /**
     * Clears one ID's bit, returning false if its page was never allocated or the bit is not set.
     * Like contains, it creates an empty list for a site not seen before.
     */
    public boolean remove(String id) {
        int key = IdGenerator.getSiteID(id);
        Pair<ArrayList<Page>, Integer> pPair = getPageList(key);
        int numPages = pPair.getRight();
        ArrayList<Page> pageList = pPair.getLeft();
        Pair<Integer, Integer> indexes = pagedIndex(id);
        int pageIndex = indexes.getLeft();
        int contentIndex = indexes.getRight();

        if(numPages<=pageIndex) return false;
        Page p = page(pageList, pageIndex);
        synchronized (p) {
            if( p.content.get(contentIndex) ) {
                p.content.clear(contentIndex);
                return true;
            } else
                return false;
        }
    }

    /**
     * True when at least one ID was removed; elements that are not Strings are skipped.
     */
    public boolean remove(Collection<?> ids) {
        boolean out = false;
        for(Object x : ids) {
            if(x instanceof String)
                out |= remove((String)x);
        }
        return out;
    }

    @Override
    public boolean contains(Object o) {
        if(o instanceof Collection)
            return contains((Collection)o);
        if(o instanceof String)
            return contains((String)o);
        return false;
    }

    /**
     * Returns false for a page beyond the list, which means no put ever reached that page.
     */
    public boolean contains(String id) {
        int key = IdGenerator.getSiteID(id);
        Pair<ArrayList<Page>, Integer> pPair = getPageList(key);
        int numPages = pPair.getRight();
        ArrayList<Page> pageList = pPair.getLeft();
        Pair<Integer, Integer> indexes = pagedIndex(id);
        int pageIndex = indexes.getLeft();
        int contentIndex = indexes.getRight();

        if(numPages<=pageIndex) return false;
        Page p = page(pageList, pageIndex);
        synchronized (p) {
            return p.content.get(contentIndex);
        }
    }

    /**
     * True only if every String element is queued; other elements are ignored, so an empty
     * collection gives true.
     */
    public boolean contains(Collection<?> ids) {
        for (Object x : ids) {
            if (x instanceof String && !this.contains((String) x))
                return false;
        }
        return true;
    }

    @Override
    public int drainTo(Collection<? super Collection<String>> c) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }

    @Override
    public int drainTo(Collection<? super Collection<String>> c, int maxElements) {
        throw new UnsupportedOperationException("no full conversion allowed");
    }
    
}
